/*
 * Shows products as category tabs above a pager of BlankFragment pages, with swiping between pages
 * turned off. On start it posts a PRODUCT_TYPE request and parses the JSON reply into category
 * groups. It puts an "all" group first, builds one fragment per group and refreshes the adapter.
 * The filter button opens a FilterListWindow whose choice re-queries only the first page. Back
 * prunes the shared SPApplication.priceInfoVOs of unusable stock, merges duplicate entries and
 * finishes.
 */
package com.syvaren.activity.job.approval;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.fragment.beautician.BlankFragment;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CusViewpager;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.FilterListWindow;
import com.syvaren.vo.price.ItemTypeGroupVO;
import com.syvaren.vo.price.PriceInfoVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PurshListActivity extends BaseActivity{

	private IndicatorViewPager indicatorViewPager;
	private FixedIndicatorView vpTitle;
	private CusViewpager vpContent;


	private FilterListWindow mWindow = null;
	private MyAdapter myAdapter;
	/**
	 * The adapter holds this same list by reference, so adding to it in doSuccess is what gives
	 * the pager its tabs.
	 */
	private List<ItemTypeGroupVO> itemTypeGroupVOs = new ArrayList<ItemTypeGroupVO>();
	/**
	 * Kept index-aligned with itemTypeGroupVOs, because getFragmentForPage looks pages up by tab
	 * position.
	 */
	private List<BlankFragment> fragments = new ArrayList<BlankFragment>();

	public  WaitDialog loading = null;
	private String flag;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Passed to every page fragment and to the filter re-query.
		flag = getIntent().getStringExtra("flag");
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("产品列表");
		//查询条件
		TextView tv = (TextView) findViewById(R.id.head_more);
		tv.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_filter);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon's own minimum size
        // is applied here.
        drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(drawable, null, null, null);
		tv.setOnClickListener(this);

		vpTitle = (FixedIndicatorView)findViewById(R.id.vp_title);
		vpContent = (CusViewpager)findViewById(R.id.viewpager);
		vpTitle.setScrollBar(new LayoutBar(this, R.layout.title_image, ScrollBar.Gravity.BOTTOM_FLOAT));
		// Selected and unselected text use the same size, so only the colour marks the current
		// tab.
		float unSelectSize = 16;
		int selectColor = getResources().getColor(R.color.blue);
		int unSelectColor = getResources().getColor(R.color.booked_text_color);
		vpTitle.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(unSelectSize, unSelectSize));
		indicatorViewPager = new IndicatorViewPager(vpTitle, vpContent);
		vpContent.setScanScroll(false);

		myAdapter = new MyAdapter(this,getSupportFragmentManager(),itemTypeGroupVOs);
		indicatorViewPager.setAdapter(myAdapter);
		indicatorViewPager.setPageOffscreenLimit(4);
		motask();


	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(v.getId()==R.id.navBack){
			List<PriceInfoVO> priceInfoVOs = new ArrayList<>();
			// The local list now points at the shared application list, so the removals below
			// change SPApplication.priceInfoVOs in place.
			priceInfoVOs = SPApplication.priceInfoVOs;


			// 去掉库存为0、未知或不足的产品
			for(Iterator<PriceInfoVO> iterator = priceInfoVOs.iterator(); iterator.hasNext();){
				PriceInfoVO infoVO=iterator.next();
				// Entries with a null stock value are left in the list.
				if(infoVO.curstocknum!=null){
					if(infoVO.curstocknum.equals("0"))
					{
						iterator.remove();
					}else if(infoVO.curstocknum.contains("*")) {
						iterator.remove();
					}else {
						// Drops entries whose stock cannot cover the requested amount, for example
						// stock "5" with number "8".
						if(Float.parseFloat(infoVO.curstocknum)<Float.parseFloat(infoVO.number)){
							iterator.remove();
						}
					}
				}
			}

			// Adds together the quantities of entries that share a stock or product before the
			// list is stored back.
			SPApplication.priceInfoVOs = removeDuplicate(priceInfoVOs);
			finish();
			
			
		}else if(v.getId()==R.id.head_more) {
			showWindow();
		}
	}

	// 合并相同库存或相同产品的条目，数量累加
	private List<PriceInfoVO> removeDuplicate(List<PriceInfoVO> list) {
		// The inner index runs from the end down to i+1, so a removal at j never moves the entry
		// at i. Example: stockids A,B,A with numbers 1,2,3. When i=0 and j=2 the two A entries
		// match, so entry 0 becomes "4.0" and entry 2 is removed. The result is A(4.0), B(2).
		for ( int i = 0 ; i < list . size () - 1 ; i ++) {
			for ( int j = list . size () - 1 ; j > i ; j --) {
				// When the entry at i has no stockid, entries are matched by prodid instead.
				if(list.get(i).stockid!= null){
				if ( list . get (i). stockid .equals( list . get (j).stockid )) {
					PriceInfoVO vo = list.get(i);
					float number = Float.parseFloat(list.get(i).number);
					vo.number = String.valueOf((number + Float.parseFloat(list.get(j).number)));

					list .remove(j);
				}
				}else{
					if ( list . get (j). prodid .equals( list . get (i).prodid )) {

						PriceInfoVO vo = list.get(i);
						float number = Float.parseFloat(list.get(i).number);
						vo.number = String.valueOf((number + Float.parseFloat(list.get(j).number)));

						list .remove(j);
					}
				}
			}
		}
		return list ;
	}

	private void showWindow(){
        // The window and its listener are built once and reused on later clicks.
        if(mWindow == null){
            mWindow = new FilterListWindow(PurshListActivity.this,"Pursh"+getIntent().getStringExtra("key"));

            mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {

                @Override
                public void onClick(String beauticianId,String consultantId,String stateId) {
                    // Fragments exist only after the category load succeeds. Only index 0, the
                    // prepended "all" page, receives the filter.
                    if (!fragments.isEmpty()) {
                        fragments.get(0).queryGoodsInfoTask(stateId, flag, getIntent().getStringExtra("activity"), consultantId);
                    }
                }
            });
        }

        View rootview = getWindow().getDecorView();
        mWindow.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, 0);
	}
	
	

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pursh_list;
	}

	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		private List<ItemTypeGroupVO> itemTypeGroupVOs;
		private Context context;

		public MyAdapter(Context context, FragmentManager fragmentManager,List<ItemTypeGroupVO> itemTypeGroupVOs) {
			super(fragmentManager);
			this.itemTypeGroupVOs = itemTypeGroupVOs;
			this.context = context;
		}

		@Override
		public int getCount() {
			// This is zero until the category request succeeds, so the pager starts with no tabs.
			return itemTypeGroupVOs.size();

		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_text,container, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.textVieww);
			textView.setText(itemTypeGroupVOs.get(position).name);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Depends on fragments having one entry for each group, in the same order.
			return fragments.get(position);
		}
	}

	private void motask() {
		// The wait dialog is created once and shown again on later calls.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false); // 设置点击屏幕不让退出
		}
		WaitDialog.show(this, loading);
		
		String token = AppContext.getContext().getToken();
		
		HttpClientBase.postAsyn(this, token, BeauticianCommand.PRODUCT_TYPE,
            new HttpClientBase.ResultCallback() {

				@Override
				public void doSuccess(String result) {
					WaitDialog.dismiss(PurshListActivity.this,loading);
					// 解析
			        Gson gson = new Gson();
			        TypeToken<List<ItemTypeGroupVO>> token = new TypeToken<List<ItemTypeGroupVO>>(){};
			        // Gson yields null for an empty reply, and the check below handles that case.
			        List<ItemTypeGroupVO> list = gson.fromJson(result, token.getType());

			        if (list != null) {
			        	itemTypeGroupVOs.addAll(list);
			        }

					ItemTypeGroupVO itemTypeGroupVO = new ItemTypeGroupVO();
					itemTypeGroupVO.name="全部";
					itemTypeGroupVO.classid="";
					// Goes in at index 0 with an empty classid, so the first tab and
					// fragments.get(0) are the all-category page.
					itemTypeGroupVOs.add(0,itemTypeGroupVO);
					for(int i=0;i<itemTypeGroupVOs.size();i++){
						// Each page gets its group's classid plus the flag and "activity" extras
						// from the intent.
						fragments.add(BlankFragment.newInstance(itemTypeGroupVOs.get(i).classid, flag,getIntent().getStringExtra("activity")));
					}
					// The tab and page count is read again only here, after both lists are filled.
					myAdapter.notifyDataSetChanged();
				}		
				
				@Override
				public void doFail(String request) {
					// On failure the dialog is closed and no tabs are ever added.
					WaitDialog.dismiss(PurshListActivity.this,loading);
				}	
		});
	}

}
