/*
 * Builds a fixed grid of stock-related entries. Each entry pairs a label, an icon and the activity
 * to open. The label "领用单" is added only for users whose type is not Master, so Master users see
 * two tiles and everyone else sees three. When a label is missing from SPApplication.integers, its
 * tile gets the nor_icon250 placeholder icon. Tapping a tile with that icon shows a toast instead
 * of opening the activity, so whether a tile is enabled is stored only in its icon.
 */
package com.syvaren.activity.job.stock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.job.approval.RepertActivity;
import com.syvaren.activity.job.cashier.PurchActivity;
import com.syvaren.activity.job.cashier.UsingGoodsActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.vo.job.JobClassInfoVO;

import java.util.ArrayList;
import java.util.List;

public class StockActivity extends BaseActivity {

	private MyGridAdapter mAdapter;
	private GridView mGridView;
	
	/**
	 * One-element lists, so that containsAll below tests whether a single label is in
	 * SPApplication.integers.
	 */
	private List<String> usingGood = new ArrayList<String>();
	private List<String> purch = new ArrayList<String>();
	private List<String> repert = new ArrayList<String>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_stock;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		((TextView) findViewById(R.id.head_title)).setText("库存");
		findViewById(R.id.navBack).setOnClickListener(this);
		
		List<JobClassInfoVO> mList = new ArrayList<JobClassInfoVO>();
		// Only users whose type differs from Master get the "领用单" tile.
		if (!AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
			this.usingGood.add("领用单");
			// With a one-element list, containsAll amounts to a contains check on that label. If
			// the label is present, the tile gets its real icon; otherwise it gets nor_icon250,
			// which later blocks the tap.
			if (SPApplication.integers.containsAll(this.usingGood)) {
				JobClassInfoVO usingGoodInfoVO = getJobClassInfoVO("领用单", R.drawable.cashier_use_goods, UsingGoodsActivity.class);
				mList.add(usingGoodInfoVO);
			} else {
				JobClassInfoVO usingGoodInfoVO = getJobClassInfoVO("领用单", R.drawable.nor_icon250, UsingGoodsActivity.class);
				mList.add(usingGoodInfoVO);
			}
		}
		this.purch.add("采购单");
		if (SPApplication.integers.containsAll(this.purch)) {
			JobClassInfoVO purchInfoVO = getJobClassInfoVO("采购单", R.drawable.icon01_0, PurchActivity.class);
			mList.add(purchInfoVO);
		} else {
			JobClassInfoVO purchInfoVO = getJobClassInfoVO("采购单", R.drawable.nor_icon250, PurchActivity.class);
			mList.add(purchInfoVO);
		}
		this.repert.add("产品库存");
		if (SPApplication.integers.containsAll(this.repert)) {
			JobClassInfoVO repertVO = getJobClassInfoVO("产品库存", R.drawable.pursh_icon, RepertActivity.class);
			mList.add(repertVO);
		} else {
			JobClassInfoVO repertVO = getJobClassInfoVO("产品库存", R.drawable.nor_icon250, RepertActivity.class);
			mList.add(repertVO);
		}
		mGridView = (GridView) findViewById(R.id.id_stock_gridView);
		mAdapter = new MyGridAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
		
	}
	
	/**
	 * Fills a new value object. classId is the activity class that the grid's click handler
	 * launches.
	 */
	private JobClassInfoVO getJobClassInfoVO(String name, int imageId, Class classid) {
		JobClassInfoVO jobClassInfoVO = new JobClassInfoVO();
		jobClassInfoVO.name = name;
		jobClassInfoVO.imageId = imageId;
		jobClassInfoVO.classId = classid;
		return jobClassInfoVO;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		}
	}
	
	
	private class MyGridAdapter extends SimpleBaseAdapter<JobClassInfoVO> {

		public MyGridAdapter(Context context, List<JobClassInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_jobclass_grid;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final JobClassInfoVO vo = getItem(position);
			
			final ImageView imageView = holder.getView(R.id.id_job_grid_image);
			final TextView TextView = holder.getView(R.id.id_job_grid_text);
			// The icon is read from the stored resource id. The click handler's enabled check
			// compares against this drawable.
			imageView.setImageDrawable(AppContext.getContext().getResources().getDrawable(vo.imageId));
			TextView.setText(vo.name);
			

			convertView.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					
					// Compares the ConstantState of the displayed icon with that of a freshly
					// loaded nor_icon250. The check relies on drawables from the same resource
					// sharing that state, so "not equal" means the tile shows a real icon and its
					// activity is started.
					if (imageView.getDrawable().getConstantState() != AppContext.getContext().getResources().getDrawable(R.drawable.nor_icon250).getConstantState()) {
						Intent intent = new Intent();
		        		intent.setClass(context, vo.classId);
		        		startActivity(intent);
					}else {
						// Reached for every tile built with the placeholder icon, whatever its
						// label.
						AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
					}
					
				}
			});
			return convertView;
		}
	}

}
