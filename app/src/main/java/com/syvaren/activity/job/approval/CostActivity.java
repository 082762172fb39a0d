/*
 * Cost screen with two pages, a cost list and a cost summary, switched either by a two-button
 * radio group or by swiping a ViewPager. The radio listener moves the pager and the page listener
 * checks the matching button, so both stay in step whichever is used. The "+" header button opens
 * the cost report screen for a result, and a result code of 10011 refreshes both pages.
 */
package com.syvaren.activity.job.approval;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.fragment.cost.CostListFragment;
import com.syvaren.fragment.cost.CostSummaryFragment;
import com.syvaren.ui.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示费用的主界面
 */

public class CostActivity extends BaseActivity {
	private RadioGroup mRadioGroup;
	private RadioButton firstButton, secondButton;
	private TextView moreText;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private CostListFragment costListFragment;
	private CostSummaryFragment costSummaryFragment;
	private boolean isMaster = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cost;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		moreText = (TextView) findViewById(R.id.head_more);
		moreText.setVisibility(View.VISIBLE);
		moreText.setOnClickListener(this);
		isMaster = AppUtil.isMaster();
		moreText.setText("+");
		moreText.setTextSize(25);
		mRadioGroup = (RadioGroup) findViewById(R.id.id_cost_radioGroup);
		firstButton = (RadioButton) findViewById(R.id.id_cost_radio_first);
		secondButton = (RadioButton) findViewById(R.id.id_cost_radio_second);
		// This listener uses mViewPager, which is assigned further down; that holds because the
		// first check only comes from changeTab(0) at the end of init.
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == firstButton.getId()) {
							mViewPager.setCurrentItem(0);
						} else if (checkedId == secondButton.getId()) {
							mViewPager.setCurrentItem(1);
						}
					}
				});
		costListFragment = new CostListFragment();
		costSummaryFragment = new CostSummaryFragment();
		fragmentList.add(costListFragment);
		fragmentList.add(costSummaryFragment);

		// 初始化ViewPager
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
		// Keeps both pages created while swiping.
		mViewPager.setOffscreenPageLimit(fragmentList.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		changeTab(0);
	}

	/**
	 * 标签切换
	 * 
	 * @param index
	 */
	private void changeTab(int index) {
		// Checking a button fires the radio listener, which sets the pager to the same page;
		// indexes other than 0 and 1 are ignored.
		switch (index) {
		case 0:
			firstButton.setChecked(true);
			break;
		case 1:
			secondButton.setChecked(true);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not request code 10010, so any screen launched for a
		// result that returns 10011 refreshes both fragments.
		if (resultCode == 10011) {
			costListFragment.refreshList();
			costSummaryFragment.refreshList();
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
			Intent intent = new Intent(this, CostReportActivity.class);
			// The list fragment's store id is forwarded only when set; otherwise the report screen
			// gets no "storeid" extra.
			if (costListFragment.storeid != null) {
				intent.putExtra("storeid", costListFragment.storeid);
			}
			startActivityForResult(intent,10010);
			break;
		}
	}
}
