/*
 * Hosts three management fragments (item, product, card) in a pager. The header's "类型" button
 * opens a menu that switches the page and the header title together. The fragment order in
 * initFragment must match the indexes 0, 1 and 2 used by the menu handlers.
 */
package com.syvaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.fragment.CardMaFragment;
import com.syvaren.fragment.ItemMaFragment;
import com.syvaren.fragment.ProMaFragment;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.view.CusViewpager;
import com.syvaren.view.MenuPopWindow;

import java.util.ArrayList;
import java.util.List;

public class MercharActivity extends BaseActivity {
	private CusViewpager mviewPager;

	/**
	 * Filled by initFragment before the adapter is created, since the adapter's count and items
	 * read this list.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private FragmentPagerAdapter mAdapter;

	/**
	 * Anchor view below which the type menu drops down.
	 */
	private View flagView;

	private MenuPopWindow menuPopWindow;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_merchar;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		TextView headText = (TextView) findViewById(R.id.head_title);
		headText.setText("项目管理");
		findViewById(R.id.head_more).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.head_more)).setText("类型");
		findViewById(R.id.head_more).setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		flagView = findViewById(R.id.flagView);
		// Must run before setAdapter so getCount sees all three fragments.
		initFragment();
		mviewPager = (CusViewpager) findViewById(R.id.mviewpager);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int pos) {
				return fragments.get(pos);
			}
		};
		// With three pages, a limit of 2 keeps the other two fragments alive from any page, so
		// switching through the menu does not rebuild them.
		mviewPager.setOffscreenPageLimit(2);
		mviewPager.setAdapter(mAdapter);
		mviewPager.setScanScroll(false);

		// Each menu choice sets the matching title, jumps to its page without animation and closes
		// the popup.
		menuPopWindow = new MenuPopWindow(MercharActivity.this, 1, new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_shop_sao:
						TextView headText = (TextView) findViewById(R.id.head_title);
						headText.setText("项目管理");
						// Index 0 is ItemMaFragment, added first in initFragment.
						mviewPager.setCurrentItem(0, false);
						menuPopWindow.dismiss();
						break;
					case R.id.iv_shop_collect:
						TextView headText_1 = (TextView) findViewById(R.id.head_title);
						headText_1.setText("产品管理");
						// Index 1 is ProMaFragment.
						mviewPager.setCurrentItem(1, false);
						menuPopWindow.dismiss();
						break;
					case R.id.iv_shop_share:
						TextView headText_2 = (TextView) findViewById(R.id.head_title);
						headText_2.setText("卡项管理");
						// Index 2 is CardMaFragment.
						mviewPager.setCurrentItem(2, false);
						menuPopWindow.dismiss();
						break;
				}
			}
		});
	}

	private void initFragment() {
		fragments.add(new ItemMaFragment());
		fragments.add(new ProMaFragment());
		fragments.add(new CardMaFragment());
	}

	@Override
	public void onClick(View v) {
		// Unlike the other activities, super.onClick is not called, so only these two ids get any
		// handling.
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.head_more:
				// menuPopWindow is built in init, so this click assumes init has already run.
				menuPopWindow.showAsDropDown(flagView);
				break;
		}
	}
}
