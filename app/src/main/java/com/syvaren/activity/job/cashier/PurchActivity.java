/*
 * Shows two PurshFragment pages, created with values 1 and 2 under the same key, in a ViewPager
 * kept in step with a two-button radio group. Tapping either button moves the pager, and swiping
 * the pager checks the matching button through changeTab. The header "+" opens PurshDetailActivity
 * with the current tab index, and a result of 10041 refreshes both pages.
 */
package com.syvaren.activity.job.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.activity.job.approval.PurshDetailActivity;
import com.syvaren.apputil.AppConst.UserType;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.fragment.cost.PurshFragment;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.view.window.StoreListWindow;
import com.syvaren.view.window.StoreListWindow.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PurchActivity extends BaseActivity {
	private RadioGroup mRadioGroup;
	private RadioButton firstButton;
	private RadioButton secondButton;
	private ViewPager mViewPager;
	private PurshFragment purshFragment1;
	private PurshFragment purshFragment2;
	private TextView moreText;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Index of the current tab, 0 or 1, kept by changeTab and passed to the detail screen as a
	 * string extra.
	 */
	private int flag = 0;
	private List<StoreInfoVO> storeList;
	private String storeid;
	private StoreListWindow mWindow = null;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private boolean isMaster = false;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_purch;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		findViewById(R.id.navBack).setOnClickListener(this);

		mRadioGroup = (RadioGroup) findViewById(R.id.id_cost_radioGroup);
		firstButton = (RadioButton) findViewById(R.id.id_cost_radio_first);
		secondButton = (RadioButton) findViewById(R.id.id_cost_radio_second);
		moreText = (TextView) findViewById(R.id.head_more);
		moreText.setVisibility(View.VISIBLE);
		moreText.setOnClickListener(this);
		isMaster = AppContext.getContext().getUserType().equals(UserType.Master.getId());
		moreText.setText("+");
		moreText.setTextSize(25);
		// Radio selection drives the pager; the listener reads mViewPager, which is only assigned
		// further down, so no button may be checked before that assignment.
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == firstButton.getId()) {
					mViewPager.setCurrentItem(0);
				} else if (checkedId == secondButton.getId()) {
					mViewPager.setCurrentItem(1);
				}
			}
		});
	
	
		purshFragment1 = PurshFragment.newInstance("key", "1");
		purshFragment2 = PurshFragment.newInstance("key", "2");
	
		fragmentList.add(purshFragment1);
		fragmentList.add(purshFragment2);
		
		mViewPager = (ViewPager) findViewById(R.id.id_cost_viewPager);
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
		// The limit equals the page count, so both pages are kept alive rather than rebuilt on
		// each switch.
		mViewPager.setOffscreenPageLimit(fragmentList.size());
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int pos) {
				changeTab(pos);
			}
		});
		// Starts on the first page with flag 0; this call comes after mViewPager is assigned
		// because checking a button can fire the radio listener.
		changeTab(0);
	}

	/**
	 * Syncs flag and the radio buttons to page pos; checking a button calls the radio listener,
	 * which selects the page already shown. Positions other than 0 and 1 change nothing.
	 */
	private void changeTab(int pos) {
		switch (pos) {
		case 0:
			flag = 0;
		firstButton.setChecked(true);
			break;
		case 1:
			flag = 1;
		secondButton.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10041 refreshes both lists, whatever the request code; other results,
		// including backing out, leave them as they are.
		if (resultCode == 10041) {
			purshFragment1.realUpdate();
			purshFragment2.realUpdate();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			intent = new Intent(this, PurshDetailActivity.class);
			// Passes the current tab as "0" or "1"; the outcome comes back through
			// onActivityResult.
			intent.putExtra("flag", "" + flag);
			startActivityForResult(intent, 10040);
			break;
		}
	}

	/** 显示门店列表窗口 */
	@SuppressWarnings("unused")
	private void showWindow() {
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList, null);
			mWindow.setItemClickListener(new ItemClickListener() {

				@Override
				public void onClick(String id, String name) {

					storeid = id;
				}
			});
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
				0, 0);
	}

}
