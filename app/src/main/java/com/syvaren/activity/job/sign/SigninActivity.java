/*
 * Builds the sign-in screen: it picks one or two sign-in pages by user role, shows them in a pager
 * kept in step with two radio buttons, and asks for runtime permissions when it opens. The store
 * id starts empty for master users and is the user's own store otherwise, and it goes into the
 * staff page's arguments. For master users, a header button opens a store picker. The chosen store
 * id is handed to whichever listener was set through setStoreListener.
 */
package com.syvaren.activity.job.sign;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.fragment.sign.MySigninFragment;
import com.syvaren.fragment.sign.StaffSigninFragment;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.view.window.StoreListWindow;

import java.util.ArrayList;
import java.util.List;

public class SigninActivity extends BaseActivity {

	private RadioGroup mRadioGroup;
	private RadioButton staffButton, mineButton;
	private String storeid;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;

	private StoreListener storeListener;

	private List<StoreInfoVO> storeList;
	/**
	 * Request code sent with the permission batch; onRequestPermissionsResult below does not check
	 * it.
	 */
	private final int SDK_PERMISSION_REQUEST = 127;
	private String permissionInfo;
	private StoreListWindow mWindow = null;

	/**
	 * Pages in pager order; in the two-page layout index 0 is the staff page and index 1 is the
	 * user's own page, matching changeTab.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_signin;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		SPApplication app = AppContext.getContext();
		// Master users get the store chooser and an empty storeid, so the staff page starts with
		// no store selected.
		if (AppUtil.isMaster()) {
			TextView moreText = (TextView) findViewById(R.id.head_more);
			Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
			// setCompoundDrawables uses the drawable's bounds as they are, so without setting them
			// the icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			moreText.setCompoundDrawables(drawable, null, null, null);
			moreText.setVisibility(View.VISIBLE);
			moreText.setOnClickListener(this);
			storeList = app.getUserVO().storeList;
			storeid = "";
		} else {
			storeid = app.getUserVO().storeid;
		}
		mRadioGroup = (RadioGroup) findViewById(R.id.id_signin_radioGroup);
		staffButton = (RadioButton) findViewById(R.id.id_signin_radio_staff);
		mineButton = (RadioButton) findViewById(R.id.id_signin_radio_mine);
		// Radio selection moves the pager here, and page swipes move the radio selection back
		// through changeTab, so the two listeners keep each other in step.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == staffButton.getId()) {
					mViewPager.setCurrentItem(0);
				} else if (checkedId == mineButton.getId()) {
					mViewPager.setCurrentItem(1);
				}
			}
		});

		// Beauty and reception roles see only their own sign-in page; a master user type sees only
		// the staff page; every other role gets both pages with the radio group shown.
		if (AppUtil.isBeauty() || AppUtil.isReception()) {
			mRadioGroup.setVisibility(View.GONE);
			((TextView) findViewById(R.id.head_title)).setText("我要签到");
			fragmentList.add(new MySigninFragment());
		} else {
			if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
				mRadioGroup.setVisibility(View.GONE);
				((TextView) findViewById(R.id.head_title)).setText("员工签到");
				Bundle bundle = new Bundle();
				bundle.putString("storeid", storeid);
				StaffSigninFragment staffSigninFragment = new StaffSigninFragment();
				staffSigninFragment.setArguments(bundle);
				fragmentList.add(staffSigninFragment);
			} else {
				findViewById(R.id.head_title).setVisibility(View.GONE);
				Bundle bundle = new Bundle();
				bundle.putString("storeid", storeid);
				StaffSigninFragment staffSigninFragment = new StaffSigninFragment();
				staffSigninFragment.setArguments(bundle);
				fragmentList.add(staffSigninFragment);
				fragmentList.add(new MySigninFragment());
			}
		}
		mViewPager = (ViewPager) findViewById(R.id.id_signin_viewPager);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		// A limit equal to the page count keeps every page's fragment alive, so switching tabs
		// does not rebuild them.
		mViewPager.setOffscreenPageLimit(fragmentList.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// This must come after mViewPager is assigned, because checking staffButton fires the
		// radio listener, which calls mViewPager.setCurrentItem.
		changeTab(0);

		getPersimmions();
	}
	
	@TargetApi(23)
	
	private void getPersimmions() {
		// Runtime permission checks exist only from API 23; on older versions the whole method
		// does nothing.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			ArrayList<String> permissions = new ArrayList<String>();
			/*** 定位权限 ***/
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}

			/*** 存储权限 ***/
			if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
			}

			if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
				permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
			}

			// All missing permissions go out in one request, and none is made when the list is
			// empty.
			if (permissions.size() > 0) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
			}
		}
	}

	@TargetApi(23)
	
	private boolean addPermission(ArrayList<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限且无需说明,则添加到列表中,准备批量申请
			// When the system says a rationale should be shown, the permission is left out of this
			// batch.
			if (shouldShowRequestPermissionRationale(permission)) {
				return true;
			} else {
				permissionsList.add(permission);
				return false;
			}

		} else {
			return true;
		}
	}

	@TargetApi(23)
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The result is only passed to the superclass; this class takes no action of its own on
		// grants or denials.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Only 0 and 1 are handled; any other index leaves the radio buttons unchanged.
	 */
	private void changeTab(int tab) {
		switch (tab) {
		case 0:
			staffButton.setChecked(true);
			break;
		case 1:
			mineButton.setChecked(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			showWindow();
			break;
		}
	}

	/** 显示门店选择框 */
	private void showWindow() {
		// The window is created once and reused, so it keeps the store list it was given on first
		// open.
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList, null);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				@Override
				public void onClick(String store, String storeName) {
					// Updates the field first, then notifies the listener; setStoreListener must
					// have been called before a store is picked.
					storeid = store;
					storeListener.getStore(storeid);
				}
			});
		}
		mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	public void setStoreListener(StoreListener storeListener) {
		this.storeListener = storeListener;
	}

	/**
	 * Callback that receives the store id chosen in the picker.
	 */
	public interface StoreListener {
		public void getStore(String storeid);
	}

}
