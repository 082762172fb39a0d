/*
 * Shows report lists in a ViewPager of up to three list fragments. It picks which fragments
 * appear, their tab labels and their arguments from the user type and the "fragment" intent extra.
 * The radio group and the pager drive each other: a checked button selects a page, and a selected
 * page checks its button through changeTab. The header view either opens the new-report screen,
 * which refreshes the lists on return, or opens a store picker for masters. The filter window
 * pushes its values to the list fragments that are showing.
 */
package com.syvaren.activity.job.approval;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.fragment.cost.CpostMineFragment;
import com.syvaren.fragment.cost.CpostWaitFragment;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.view.window.BillFilterWindow;
import com.syvaren.view.window.StoreListWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 耗材呈报界面
 */
public class CpostActivity extends BaseActivity {

	private RadioGroup mRadioGroup;
	private RadioButton firstButton;
	private RadioButton secondButton;
	private RadioButton csButton;

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private CpostWaitFragment cpostWaitFragment; // 我的待处理
	private CpostMineFragment cpostMineFragment;// 我的呈报
	private CpostMineFragment csMineFragment; // 我内审的

	private TextView moreText;
	/**
	 * Created lazily on the first showWindow call and reused afterwards, so its item listener is
	 * attached once.
	 */
	private StoreListWindow mWindow = null;
	/**
	 * Created lazily on the first showCheckWindow call and reused, like mWindow.
	 */
	private BillFilterWindow cWindow = null;
	/**
	 * Pages in display order, filled once in init before the adapter is set and never changed
	 * afterwards, so getCount stays fixed.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private List<StoreInfoVO> storeList;
	/**
	 * Store chosen in the store picker; empty string until a master picks one.
	 */
	private String storeid;
	/**
	 * Set once in init; decides whether head_more opens the store picker or the new-report screen.
	 */
	private boolean isMaster = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cpost;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		findViewById(R.id.navBack).setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.id_cost_radioGroup);
		firstButton = (RadioButton) findViewById(R.id.id_cost_radio_first);
		secondButton = (RadioButton) findViewById(R.id.id_cost_radio_second);
		csButton = (RadioButton) findViewById(R.id.id_cost_radio_third);
		mViewPager = (ViewPager) findViewById(R.id.id_cost_viewPager);
		moreText = (TextView) findViewById(R.id.head_more);
		moreText.setVisibility(View.VISIBLE);
		moreText.setOnClickListener(this);
		TextView checkPost = (TextView) findViewById(R.id.checkPost);
		checkPost.setVisibility(View.VISIBLE);
		Drawable dra = getResources().getDrawable(R.drawable.custom_filter);
		dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
		checkPost.setCompoundDrawables(dra, null, null, null);
		checkPost.setOnClickListener(this);
		isMaster = AppContext.getContext().getUserType()
				.equals(AppConst.UserType.Master.getId());
		if (isMaster) {
			// For a master this view opens the store picker instead of the new-report screen. It
			// stays VISIBLE so it can receive clicks in the header.
			moreText.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(
					R.drawable.store_choose);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			moreText.setCompoundDrawables(drawable, null, null, null);
			// Later master branches replace this label with 我的审批, except the single-page isBeauty
			// case, where the radio group is hidden anyway.
			firstButton.setText("呈报列表");

			// Only masters load the store list; showWindow is reached only when isMaster is true,
			// so it never runs with the list unset.
			storeList = AppContext.getContext().getUserVO().storeList;
			storeid = "";
			// For masters the section with id linear is hidden, and a second filter view,
			// checkPost2, is shown and wired to the same filter handler.
			findViewById(R.id.linear).setVisibility(View.GONE);
			checkPost = (TextView) findViewById(R.id.checkPost2);
			checkPost.setVisibility(View.VISIBLE);
			dra = getResources().getDrawable(R.drawable.custom_filter);
			dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
			checkPost.setCompoundDrawables(dra, null, null, null);
			checkPost.setOnClickListener(this);
		}else{
			// For other users the header view shows a large plus sign that opens the new-report
			// screen.
			moreText.setText("+");
			moreText.setTextSize(25);
		}
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Button-to-page mapping follows the fragmentList order: first is the wait
						// list at 0, cs is csMineFragment at 1, and second is cpostMineFragment at
						// 2.
						if (checkedId == firstButton.getId()) {
							mViewPager.setCurrentItem(0);
						} else if (checkedId == secondButton.getId()) {
							mViewPager.setCurrentItem(2);
						}else if(checkedId==csButton.getId()){
							mViewPager.setCurrentItem(1);
						}
					}
				});

		cpostMineFragment = new CpostMineFragment();
		csMineFragment = new CpostMineFragment();
		cpostWaitFragment = new CpostWaitFragment();
		// Today mode: each fragment that is shown gets queryToday "Y", and the header view is
		// hidden, so neither new reports nor store picking are reachable.
		if (getIntent().getStringExtra("fragment")!=null&&getIntent().getStringExtra("fragment").equals("todayFragment")) {
			Bundle bun=new Bundle();
			bun.putString("queryToday", "Y");
			moreText.setVisibility(View.GONE);
			// Single-page layout: the radio group is replaced by a fixed title, and only
			// cpostMineFragment is paged.
			if (AppUtil.isBeauty()) {
				mRadioGroup.setVisibility(View.GONE);
				cpostMineFragment.setArguments(bun);
				((TextView)findViewById(R.id.onlylove)).setText("我的呈报");
				findViewById(R.id.onlylove).setVisibility(View.VISIBLE);
				fragmentList.add(cpostMineFragment);
			}else {
				// Masters get two pages, the wait list and csMineFragment, so the button for page
				// 2 is hidden, and csButton takes the right-end background as the last visible
				// tab.
				if (AppContext.getContext().getUserType()
						.equals(AppConst.UserType.Master.getId())) {
					// 隐藏第三个
					secondButton.setVisibility(View.GONE);
					firstButton.setText("我的审批");
					csButton.setBackground(getResources().getDrawable(R.drawable.radio_white_right));
					cpostWaitFragment.setArguments(bun);
					bun.putString("cs", "mine");
					csMineFragment.setArguments(bun);
					fragmentList.add(cpostWaitFragment);
					fragmentList.add(csMineFragment);
					
				}else {
					firstButton.setText("我的审批");
					secondButton.setText("我的呈报");
					cpostMineFragment.setArguments(bun);
					cpostWaitFragment.setArguments(bun);
					fragmentList.add(cpostWaitFragment);
					// A separate Bundle here carries the "cs" key to csMineFragment only.
					Bundle bundle=new Bundle();
					bundle.putString("queryToday", "Y");
					bundle.putString("cs", "mine");
					csMineFragment.setArguments(bundle);
					fragmentList.add(csMineFragment);
					fragmentList.add(cpostMineFragment);
				}
				
			}
		} else {
			// Beauticians see only their own reports on a single page.
			if (AppContext.getContext().getUserType()
					.equals(AppConst.UserType.Beautician.getId())) {
				mRadioGroup.setVisibility(View.GONE);
				((TextView)findViewById(R.id.onlylove)).setText("我的呈报");
				findViewById(R.id.onlylove).setVisibility(View.VISIBLE);
				fragmentList.add(cpostMineFragment);
			}else { 
				if (AppContext.getContext().getUserType()
						.equals(AppConst.UserType.Master.getId())) {
					firstButton.setText("我的审批");
					secondButton.setText("呈报列表");
					// Three pages, in the order the radio listener expects; only csMineFragment
					// receives arguments, with queryToday "N".
					fragmentList.add(cpostWaitFragment);
					Bundle bun=new Bundle();
					bun.putString("queryToday", "N");
					csMineFragment.setArguments(bun);
					fragmentList.add(csMineFragment);
					fragmentList.add(cpostMineFragment);
				} else {
					firstButton.setText("我的审批");
					secondButton.setText("我的呈报");
					fragmentList.add(cpostWaitFragment);
					Bundle bun=new Bundle();
					bun.putString("queryToday", "N");
					csMineFragment.setArguments(bun);
					fragmentList.add(csMineFragment);
					fragmentList.add(cpostMineFragment);
				}
			}
		}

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
		// Keeps every page alive, so each fragment stays added and keeps its list when swiped
		// away; there are at most three pages.
		mViewPager.setOffscreenPageLimit(fragmentList.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int positon, float offsert, int offsetPx) {
			}

			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}
		});
		// Checks the first button, whose listener then moves the pager to page 0.
		changeTab(0);
	}

	/**
	 * Tab
	 * 
	 * @param index
	 */
	private void changeTab(int index) {
		// Reverse of the radio listener: page 0 checks first, 1 checks cs, 2 checks second.
		// Checking a button fires that listener, which sets the same page, so pager and tabs stay
		// in step without further events.
		switch (index) {
		case 0:
			firstButton.setChecked(true);
			break;
		case 1:
			csButton.setChecked(true);
			break;
		case 2:
			secondButton.setChecked(true);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10021 is handled, whatever the request code; passing empty strings
		// reloads the lists with no filter.
		if (resultCode == 10021) {
			// Beauticians have only cpostMineFragment in the pager, so it alone is refreshed.
			if (AppContext.getContext().getUserType()
					.equals(AppConst.UserType.Beautician.getId())) {
				cpostMineFragment.refreshList("", "", "", "", "", "");
			} else {
				cpostMineFragment.refreshList("", "", "", "", "", "");
				cpostWaitFragment.refreshList("", "", "", "", "", "");
				csMineFragment.refreshList("", "", "", "", "", "");
			}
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
			if (isMaster) {
				showWindow();
			} else {
				Intent intent = new Intent(this, CpostReActivity.class);
				// The request code is not checked on return; onActivityResult reacts to the result
				// code alone.
				startActivityForResult(intent, 10020);
			}
			break;
		case R.id.checkPost:
			showCheckWindow();
			break;
		case R.id.checkPost2:
			showCheckWindow();
			break;
		default:
			break;
		}
	}

	private void showWindow() {
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList, null);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {

				@Override
				public void onClick(String store,String storeName) {
					// The chosen store is pushed to all three fragments, including any not placed
					// in the pager.
					storeid = store;
					csMineFragment.changeStore(storeid,storeName);
					cpostMineFragment.changeStore(storeid,storeName);
					cpostWaitFragment.changeStore(storeid,storeName);
				}
			});
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
				0, 0);
	}

	private void showCheckWindow() {
		if (cWindow == null) {
			cWindow = new BillFilterWindow(this, "2");
			cWindow.setBillFilterListener(new BillFilterWindow.BillFilterListener() {

				@Override
				public void onClick(String startDate, String endDate,
						String name, String type, String status,
						String examstatus, String storeid) {
					// Fragments left out of fragmentList are never added, so isVisible is false
					// for them and they are skipped. The type value is not passed on, and
					// examstatus goes before status in refreshList.
					if (cpostWaitFragment.isVisible()) {
						cpostWaitFragment.refreshList(startDate, endDate,
								name, examstatus, status,storeid);
					}
					if (csMineFragment.isVisible()) {
						csMineFragment.refreshList(startDate, endDate,
								name, examstatus, status,storeid);
					}
					if (cpostMineFragment.isVisible()) {
						cpostMineFragment.refreshList(startDate, endDate,
								name, examstatus, status,storeid);
					}
				}
			});
		}
		cWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
				0, 0);
	}

}
