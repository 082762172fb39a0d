/*
 * Vertical LinearLayout that shows appointment records as stacked rows, one inflated row per
 * BeautyAppointInfoVO. Each row shows the beautician, customer name, item, time and phone. init
 * replaces any existing rows, and clear removes them all.
 */
package com.syvaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;

import java.util.List;

public class StoreTimeSubListView extends LinearLayout{
	private Context context;
	public StoreTimeSubListView(Context context) {
		this(context, null);
	}

	public StoreTimeSubListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	public void clear(){
		removeAllViews();
	}
	
	public void init(List<BeautyAppointInfoVO> appointInfoList){
		// A null list leaves the current rows untouched, while an empty list clears them and adds
		// nothing.
		if(appointInfoList==null)
			return;
		clear();
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater mInflater = LayoutInflater.from(context);
		for(BeautyAppointInfoVO vo:appointInfoList){
			// The row is inflated without a parent, so its root layout params are not applied.
			// Width and height are instead given explicitly at addView.
			LinearLayout _list = (LinearLayout) mInflater
					.inflate(
							R.layout.item_store_time_sub_list,	null);
			((TextView) _list.findViewById(R.id.id_fragment_content_beautician)).setText(vo.beautyname);
			((TextView) _list.findViewById(R.id.id_history_content_name)).setText(vo.custname);
			((TextView) _list.findViewById(R.id.id_history_content_project)).setText(vo.item_name);
			((TextView) _list.findViewById(R.id.id_history_content_time)).setText(vo.usetime);
			((TextView) _list.findViewById(R.id.id_history_content_tel)).setText(vo.custtel);
			// Each row spans the full width and takes its height from its content, and rows appear
			// in list order.
			addView(_list, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
