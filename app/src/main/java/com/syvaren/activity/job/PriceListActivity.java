/*
 * Shows a tabbed price list (items, products, cards) whose set of tabs depends on the "activity"
 * extra naming the caller, with one PriceListFragment per tab held in a ViewPager. init builds the
 * fragments, the pager and the tab headers. changeTab keeps the header highlight, the pager page
 * and the classification popup in step. Each tab change rebuilds an ItemListWindow for that tab's
 * type; picking a class in it stores the class type and id in static fields and posts a
 * ClassifyEvent on the default EventBus. Shared lists in SPApplication are emptied on entry and
 * again on destroy.
 */
package com.syvaren.activity.job;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.fragment.price.PriceListFragment;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.view.window.ItemListWindow;
import com.syvaren.vo.price.ClassifyEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 价格列表
 */
public class PriceListActivity extends BaseActivity {
	/**
	 * 标题
	 */
	private String[] title = { "项目", "产品", "卡项" };
	/**
	 * Pages in tab order, so pager position i shows element i; filled only through addFragment.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Header labels and underlines, appended by setTab in call order, so list index equals the num
	 * passed there; changeTab indexes into both lists.
	 */
	private List<TextView> texts = new ArrayList<TextView>();
	private List<View> lines = new ArrayList<View>();

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * 分类弹出框
	 */
	private ItemListWindow mWindow;
	/**
	 * 标签选择的标题
	 */
	private String title1;
	/**
	 * 弹出框查询标签类型
	 */
	private int type1;
	/**
	 * 弹出框选中后子项的类型和ID
	 */
	public static String classType1 = "";
	/**
	 * Both fields are static, so other classes can read the last chosen class without a reference
	 * to this activity; this class never resets them, so they keep their values after the screen
	 * closes.
	 */
	public static String classId1 = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_price_list;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// These application-wide lists are cleared here and in onDestroy, so they start empty each
		// time this screen opens.
		SPApplication.priceInfoVOs.clear();
		SPApplication.dataString.clear();
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.classify).setOnClickListener(this);
		// The caller's name picks the tabs: AddAppointActivity gets only the item tab with the tab
		// bar hidden, ConSutionActivity gets all three, InConSutionActivity gets items and
		// products, CardListFragment gets items and cards, and anything else (or no extra) gets
		// all three with the price list types.
		if ("AddAppointActivity".equals(getIntent().getStringExtra("activity"))) {
			findViewById(R.id.itemLayout).setVisibility(View.GONE);
			findViewById(R.id.project).setVisibility(View.VISIBLE);
			addFragment(BeauticianCommand.ITEM_TYPE,
					BeauticianCommand.ITEM_PRICE, getIntent()
							.getStringExtra("activity"), null);
		} else if("ConSutionActivity".equals(getIntent().getStringExtra("activity"))){
			addFragment(BeauticianCommand.ITEM_TYPE,
					BeauticianCommand.ITEM_PRICE, getIntent()
							.getStringExtra("activity"), null);
			
			// Only the product page receives a "storeid" argument; in these branches the caller's
			// name, not a tab label, is passed as the fragment title.
			addFragment(BeauticianCommand.PRODUCT_TYPE,
					BeauticianCommand.SAVE_PRO_INFO, getIntent()
							.getStringExtra("activity"), getIntent()
							.getStringExtra("storeid"));
		
			
			addFragment(BeauticianCommand.CARD_TYPE,
					BeauticianCommand.SAVE_PRO_INFO, getIntent()
							.getStringExtra("activity"), null);
		}else if("InConSutionActivity".equals(getIntent().getStringExtra("activity"))){
			
			addFragment(BeauticianCommand.ITEM_TYPE,
					BeauticianCommand.ITEM_PRICE, getIntent()
							.getStringExtra("activity"), null);
			
			addFragment(BeauticianCommand.PRODUCT_TYPE,
					BeauticianCommand.SAVE_PRO_INFO, getIntent()
							.getStringExtra("activity"), getIntent()
							.getStringExtra("storeid"));
			
			
		}
		else if("CardListFragment".equals(getIntent().getStringExtra("activity"))){
			addFragment(BeauticianCommand.ITEM_TYPE,
					BeauticianCommand.ITEM_PRICE, getIntent()
							.getStringExtra("activity"), null);
			addFragment(BeauticianCommand.CARD_TYPE,
					BeauticianCommand.SAVE_PRO_INFO, getIntent()
							.getStringExtra("activity"), null);
		} 
		
		else {
			addFragment(BeauticianCommand.ITEM_TYPE,
					BeauticianCommand.ITEM_PRICE, title[0], null);
			addFragment(BeauticianCommand.PRODUCT_TYPE,
					BeauticianCommand.PRODUCT_PRICE, title[1], null);
			addFragment(BeauticianCommand.CARD_TYPE,
					BeauticianCommand.CARD_PRICE, title[2], null);
		}

		// 初始化ViewPager
		mViewPager = (ViewPager) findViewById(R.id.id_price_viewPager);
		// The limit equals the page count, so every page stays created while swiping.
		mViewPager.setOffscreenPageLimit(fragmentList.size());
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
		// Headers must be bound in the same order as fragmentList so header index matches page
		// index. Hidden headers are skipped, so for CardListFragment the third header view is
		// bound as index 1, which is the card page.
		if (getIntent().getStringExtra("activity") != null) {
			if (getIntent().getStringExtra("activity").equals(
					"CardListFragment")) {
				setTab(findViewById(R.id.id_price_tab_item0), 0);
				findViewById(R.id.id_price_tab_item1).setVisibility(View.GONE);
				setTab(findViewById(R.id.id_price_tab_item2), 1);
			} else if(getIntent().getStringExtra("activity").equals("InConSutionActivity")){
				setTab(findViewById(R.id.id_price_tab_item0), 0);
				setTab(findViewById(R.id.id_price_tab_item1), 1);
				findViewById(R.id.id_price_tab_item2).setVisibility(View.GONE);
			}else {
				setTab(findViewById(R.id.id_price_tab_item0), 0);
				setTab(findViewById(R.id.id_price_tab_item1), 1);
				setTab(findViewById(R.id.id_price_tab_item2), 2);
			}
		} else {
			setTab(findViewById(R.id.id_price_tab_item0), 0);
			setTab(findViewById(R.id.id_price_tab_item1), 1);
			setTab(findViewById(R.id.id_price_tab_item2), 2);
		}

		// Highlights and shows page 0 and builds the popup for it.
		changeTab(0);
		openwindow(0);

	}

	/**
	 * Packs type, list type, title and optional store id into the fragment's arguments and appends
	 * it, so the order of calls decides page position.
	 */
	private void addFragment(int type, int listtype, String title,
			String storeid) {
		// fragment的数据 --> 将数据装进bundle --> bundle装进fragment对象的arguments
		Bundle bundle = new Bundle();
		Fragment priceListFragment = new PriceListFragment();
		bundle.putInt("type", type);
		bundle.putInt("listtype", listtype);
		bundle.putString("title", title);
		if (storeid != null) {
			bundle.putString("storeid", storeid);
		}
		priceListFragment.setArguments(bundle);
		fragmentList.add(priceListFragment);
	}

	private void setTab(View view, final int num) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeTab(num);
			}
		});
		TextView tabText = (TextView) view.findViewById(R.id.id_tab_text);
		// For CardListFragment the second bound tab is the card page, so its label slot title[1]
		// is replaced; openwindow later reads the same slot for the popup title.
		if ("CardListFragment".equals(getIntent().getStringExtra("activity"))
				&& num == 1) {
			title[num] = "卡项";
		}
		tabText.setText(title[num]);
		View lineView = (View) view.findViewById(R.id.id_tab_line);
		texts.add(tabText);
		lines.add(lineView);
	}

	/**
	 * 根据点击的TAB值 重置标题
	 * 
	 * @param num
	 */
	private void openwindow(int num) {
		// num must be 0 to 2 because it indexes title. Example: with CardListFragment, num 1 gives
		// CARD_TYPE and title "卡项", matching the card page bound at index 1.
		if (num == 0) {
			type1 = BeauticianCommand.ITEM_TYPE;

		} else if (num == 1) {

			if ("CardListFragment".equals(
					getIntent().getStringExtra("activity"))) {
				type1 = BeauticianCommand.CARD_TYPE;

			} else {
				type1 = BeauticianCommand.PRODUCT_TYPE;
			}
		} else if (num == 2) {
			type1 = BeauticianCommand.CARD_TYPE;
		}
		title1 = title[num];
		// Each call replaces the previous window, so the classify button always shows the one
		// built for the current tab.
		mWindow = new ItemListWindow(PriceListActivity.this, title1, type1,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mWindow.setItemClickListener(new ItemListWindow.ItemClickListener() {
			@Override
			public void onClick(String classType, String classId,
					String titleName) {
				classType1 = classType;
				classId1 = classId;
				ClassifyEvent classifyEvent = new ClassifyEvent();
				classifyEvent.setStatus(1);
				classifyEvent.setClassId(classId1);
				classifyEvent.setClassType(classType1);
				EventBus.getDefault().post(classifyEvent);
			}
		});
		// Starts loading this tab's class list into the popup.
		mWindow.execAsynQueryTypeTask();
	}

	/**
	 * 更改标题、发送查询数据请求
	 * 
	 * @param index
	 *            标签序号
	 */
	private void changeTab(int index) {
		// Rebuilds the popup first, then clears every header's highlight and underline and marks
		// only the chosen one.
		openwindow(index);
		for (TextView text : texts) {
			text.setTextColor(getResources().getColor(R.color.common_bk_color));
		}
		for (View view : lines) {
			view.setVisibility(View.INVISIBLE);
		}
		texts.get(index).setTextColor(
				getResources().getColor(R.color.common_bk_color));
		lines.get(index).setVisibility(View.VISIBLE);
		lines.get(index)
				.setBackgroundResource(R.color.common_bk_color);
		mViewPager.setCurrentItem(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.classify:
			// Drops the popup built for the current tab below the layout view.
			mWindow.showAsDropDown(findViewById(R.id.layout));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SPApplication.priceInfoVOs.clear();
		SPApplication.dataString.clear();
	}

}
