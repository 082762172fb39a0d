/*
 * Shows a schedule as a list of half-hour time slots, each listing the appointments that begin in
 * that slot or a no-appointment notice. getInstance converts the raw per-beautician list through
 * convertData and hands it to one shared fragment object. notifyData binds a new adapter at once
 * if the ListView exists, or sets needInit so that init binds it once the view is created. Each
 * row sizes a spacer view to the summed height of its appointment sub-list.
 */
package com.syvaren.ui.fragment.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;
import com.syvaren.ui.vo.appoint.BeautyInfoVO;
import com.syvaren.view.StoreTimeSubListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyTimeStyleFragment extends BaseFragment {

	protected ListView mListView;
	/**
	 * Holds the slot list built by convertData, not the raw list passed to getInstance.
	 */
	private List<BeautyInfoVO> beautyInfoVOList;
	private ListAdapter mListAdapter = null;
	private boolean needInit = false;

	/**
	 * Starting at 0 and 24 lets any real end or start time replace these bounds.
	 */
	private double itemEndTime = 0.0;
	private double itemStartTime = 24.0;

	/**
	 * Every getInstance call reuses and returns this one object, so its data and adapter are
	 * replaced each time.
	 */
	private static final BeautyTimeStyleFragment instance = new BeautyTimeStyleFragment();

	public static BeautyTimeStyleFragment getInstance(List<BeautyInfoVO> beautyInfoVOList) {
		instance.beautyInfoVOList = instance.convertData(beautyInfoVOList);
		instance.notifyData();
		return instance;
	}

	public void notifyData() {
		if (mListView == null) {
			needInit = true;
		} else {
			initList();
		}
	}

	private void initList() {
		// A new adapter is built on each call instead of refreshing the old one.
		mListAdapter = new ListDataAdapter(getActivity(), beautyInfoVOList);
		mListView.setAdapter(mListAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_common, null);
		init(rootView);
		return rootView;
	}

	public void init(View view) {
		mListView = (ListView) view.findViewById(android.R.id.list);
		if (needInit) {
			initList();
		}
	}

	public class ListDataAdapter extends SimpleBaseAdapter<BeautyInfoVO> {

		public ListDataAdapter(Context context, List<BeautyInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_store_time_style;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			BeautyInfoVO beautyInfoVO = getItem(position);
			TextView timeView = holder.getView(R.id.id_fragment_show_time);
			
			// Example: 9.0*10%10 is 0, giving "9:00"; 9.5 gives 5, so "9:30". Any nonzero
			// fraction, such as 9.25 (remainder 2.5), also shows ":30".
			if (beautyInfoVO.start_time*10%10== 0) {
				timeView.setText((int)beautyInfoVO.start_time + ":00" );
			}else {
				timeView.setText((int)beautyInfoVO.start_time + ":30" );
			}
			// Slots with no grouped appointments have a null app_list, because map.get finds no
			// key for them.
			if (beautyInfoVO.app_list != null && beautyInfoVO.app_list.size() != 0) {
				holder.getView(R.id.no_appoint_text).setVisibility(View.GONE);
				holder.getView(R.id.sub_list).setVisibility(View.VISIBLE);
				StoreTimeSubListView storeTimeSubListView = holder.getView(R.id.sub_list);
				storeTimeSubListView.init(beautyInfoVO.app_list);
				// The spacer below gets the sub-list's measured content height.
				int finalHeight = setHeightBasedOnChildren(storeTimeSubListView);
				View view = holder.getView(R.id.view); 
				ViewGroup.LayoutParams  params  = view.getLayoutParams();
				params.height = finalHeight;
				view.setLayoutParams(params);
			} else {
				holder.getView(R.id.no_appoint_text).setVisibility(View.VISIBLE);
				holder.getView(R.id.sub_list).setVisibility(View.GONE);
				View view = holder.getView(R.id.view); 
				ViewGroup.LayoutParams  params  = view.getLayoutParams();
				
				// Height 0 collapses the spacer when a slot has no appointments.
				params.height = 0;
				view.setLayoutParams(params);
			}

			return convertView;
		}

	}

	/**
	 * Returns the sum of the children's natural heights, with no padding or dividers, and 0 when
	 * there are no children.
	 */
	public int setHeightBasedOnChildren(StoreTimeSubListView storeTimeSubListView) {
		int totalHeight = 0;
		int len = storeTimeSubListView.getChildCount();
		for (int i = 0; i < len; i++) {

			View child = storeTimeSubListView.getChildAt(i);

			// 0 is an UNSPECIFIED MeasureSpec, so each child reports the height it wants.
			child.measure(0, 0);

			 totalHeight+= child.getMeasuredHeight();
		}

		return totalHeight;

	}

	// Groups all appointments by begin time into half-hour slots spanning the earliest start to the latest end
	private  List<BeautyInfoVO> convertData(List<BeautyInfoVO> beautyInfoVOList) {
		List<BeautyInfoVO> resultList = new ArrayList<BeautyInfoVO>();
		// Empty or null input gives an empty slot list. The bounds are those of this list only.
		if (beautyInfoVOList == null || beautyInfoVOList.size() ==0) {
			return resultList;
		}
		// Resets the bounds so a previous call's range does not widen this one.
		itemEndTime = 0.0;
		itemStartTime = 24.0;
		Map<Double, List<BeautyAppointInfoVO>> map = new HashMap<Double, List<BeautyAppointInfoVO>>();
		for (BeautyInfoVO beautyInfoVO : beautyInfoVOList) {
			
			// Each entry's app_list must be non-null here, since size() is called on it.
			List<BeautyAppointInfoVO> appointInfoVOList = beautyInfoVO.app_list;
		
			if (appointInfoVOList.size() != 0) {
				for (BeautyAppointInfoVO appointInfoVO : appointInfoVOList) {
					double beginTime = appointInfoVO.getBeginTime();
					// Copies the beautician's name onto the input appointment object itself, so
					// the slot view can tell whose appointment it is.
					appointInfoVO.beautyname = beautyInfoVO.beautname;
					// Boxed Double keys group appointments whose begin times are exactly equal.
					List<BeautyAppointInfoVO> newAppointInfoList = map.get(beginTime);
					if (newAppointInfoList == null) {
						newAppointInfoList = new ArrayList<BeautyAppointInfoVO>();
						newAppointInfoList.add(appointInfoVO);
						map.put(beginTime, newAppointInfoList);
					} else {
						newAppointInfoList.add(appointInfoVO);
					}
				}

			}

		}

		// The range comes from the entries' own start_time and end_time, not from the appointment
		// times.
		for (int i = 0; i < beautyInfoVOList.size(); i++) {
			if (beautyInfoVOList.get(i).end_time > itemEndTime) {
				itemEndTime = beautyInfoVOList.get(i).end_time;
			}
		}
		for (int i = 0; i < beautyInfoVOList.size(); i++) {
			if (beautyInfoVOList.get(i).start_time < itemStartTime) {
				itemStartTime = beautyInfoVOList.get(i).start_time;
			}
		}
		// Both ends are inclusive: start 9.0 and end 11.0 give 9.0, 9.5, 10.0, 10.5 and 11.0. An
		// appointment whose begin time is not one of these exact values lands in no slot.
		for (double i = itemStartTime; i <= itemEndTime; i = 0.5 + i) {
			BeautyInfoVO beautyInfoVO = new BeautyInfoVO();
			beautyInfoVO.start_time=i;
			beautyInfoVO.app_list=map.get(i);
			resultList.add(beautyInfoVO);
		}

		return resultList;

	}

}
