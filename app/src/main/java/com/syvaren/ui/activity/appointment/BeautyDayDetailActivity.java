/*
 * Shows one day's appointments, taken from the "curDate" intent extra, in an expandable list
 * grouped with GroupType.SORECE_GROUP. init wires the views and starts an AppointInfoTast with the
 * date and one of two ids. Its doSuccess stores app_list in dataAll and rebuilds groups through
 * getAppointGroups. It then attaches a new MyExpandableListAdapter and expands each group. The
 * adapter reads the outer groups field on every call, so groups must be replaced before the
 * adapter is attached.
 */
package com.syvaren.ui.activity.appointment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.http.ReaderTast;
import com.syvaren.reader.appoint.BeautyAppointDayReader;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.appoint.BeautyAppointGroupList;
import com.syvaren.ui.vo.appoint.BeautyAppointGroupList.GroupType;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;
import com.syvaren.ui.vo.appoint.BeautyInfoVO;

import java.util.LinkedList;
import java.util.List;

/**
 * 某天的预约详情界面
 * 
 */
public class BeautyDayDetailActivity extends BaseActivity {
	
	protected ExpandableListView listView;
	
	private ProgressBar mProgressbar;
	
	private TextView mEmptyView;
	
	private String curDate;
	
	/**
	 * Starts empty and is replaced in doSuccess before any adapter exists; every adapter method
	 * reads this field rather than keeping its own copy.
	 */
	protected BeautyAppointGroupList groups = new BeautyAppointGroupList();
	
	/**
	 * Becomes null when the response has no BeautyInfoVO or that object has no app_list, and
	 * doSuccess treats null as the empty case.
	 */
	protected List<BeautyAppointInfoVO> dataAll = new LinkedList<BeautyAppointInfoVO>();
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_appoint_day_detail;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		// A missing extra leaves this null, and it is passed unchanged as the reader's third
		// parameter.
		curDate = getIntent().getStringExtra("curDate");
		
		TextView title = (TextView)findViewById(R.id.head_title);
		title.setText("易预约/其他");
		View navBack = findViewById(R.id.navBack);
		navBack.setOnClickListener(this);
		mEmptyView = (TextView) findViewById(R.id.text_empty_info);
		
		mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);
		listView = (ExpandableListView) findViewById(android.R.id.list);
		// Consuming the group click stops the default expand/collapse toggle, so groups stay as
		// doSuccess expanded them.
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;// 返回true就是屏蔽它点击事件
			}
		});		
		
		// 查询指定日期的预约情况
		if (AppUtil.isBeauty()){
			// Argument order is beauty id, store id, date, matching params[0..2] in doReader; only
			// one of the two ids is filled, chosen by isBeauty.
			new AppointInfoTast(this).execute(AppUtil.getBeautyId(),null, curDate);			
		} else {
			new AppointInfoTast(this).execute(null, AppUtil.getStoreId(), curDate);
		}
		
	}
	
	/**
	 * 查询美容师某天的预约信息列表
	 */
	private class AppointInfoTast extends ReaderTast {
		/**
		 * The spinner is shown here, when the task is built, before execute; doSuccess and doFail
		 * each hide it again.
		 */
		public AppointInfoTast(Activity activity) {
			super(activity);
			mProgressbar.setVisibility(View.VISIBLE);
		}

		@Override
		public ReaderBase doReader(String... params) throws Exception {
			return new BeautyAppointDayReader(params[0], params[1],  params[2]);
		}

		@Override
		public void doSuccess(ReaderBase reader) {
			mProgressbar.setVisibility(View.GONE);
			BeautyAppointDayReader dayReader = (BeautyAppointDayReader) reader;
			BeautyInfoVO beautyInfoVO = dayReader.getBeautyInfo();
			 
			// Collapses both "no BeautyInfoVO" and "no app_list" into one null so the check below
			// covers both.
			dataAll = beautyInfoVO == null ? null : beautyInfoVO.app_list;
			
			// Only null reaches the empty view; a non-null list with no entries goes on to
			// grouping.
			if(dataAll == null) {
				listView.setVisibility(View.GONE);		
				mEmptyView.setVisibility(View.VISIBLE);
				return;
			}
			listView.setVisibility(View.VISIBLE);
			// Must come before setAdapter, because the new adapter reads groups as soon as it is
			// attached.
			groups = getAppointGroups();
				
			MyExpandableListAdapter adapter = new MyExpandableListAdapter();
			listView.setAdapter(adapter);
			// Expands every group once; since group clicks are consumed, they cannot be collapsed
			// afterwards.
			for (int i = 0; i < groups.list.size(); i++) {
				listView.expandGroup(i);
			}
		}
		
		@Override
		public void doFail(ReaderBase reader) {
			// The base failure handling runs first; the list and empty views keep whatever
			// visibility they already had.
			super.doFail(reader);
			mProgressbar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a fresh grouping from the current dataAll each call, so it reflects only the latest
	 * response.
	 */
	public BeautyAppointGroupList getAppointGroups() {
		return new BeautyAppointGroupList().getGroups(dataAll,GroupType.SORECE_GROUP);
	}
	
	/**
	 * All counts and items come live from the outer groups field; ids are always 0 and
	 * hasStableIds is false, so the list cannot match rows by id across data changes.
	 */
	protected class MyExpandableListAdapter extends BaseExpandableListAdapter {
		
		@Override
		public int getGroupCount() {
			return groups.list.size();
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.list.get(groupPosition).list.size();
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			return groups.groupNames.get(groupPosition);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.list.get(groupPosition).list.get(childPosition);
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			HeadViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(BeautyDayDetailActivity.this, R.layout.item_beauty_week_head, null);
				viewHolder = new HeadViewHolder();
				viewHolder.dateView = (TextView) convertView.findViewById(R.id.id_week_day);
				viewHolder.flagImage = (ImageView) convertView.findViewById(R.id.id_beauty_head_flag);
				viewHolder.noRecord = (LinearLayout) convertView.findViewById(R.id.id_group_no_record);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HeadViewHolder) convertView.getTag();
			}
			viewHolder.dateView.setText((String)getGroup(groupPosition));
			// The flag depends only on position: group 0 gets icon_daybooking_yi and each later
			// group gets icon_daybooking_other.
			if(groupPosition == 0) {
				viewHolder.flagImage.setImageResource(R.drawable.icon_daybooking_yi);
			}else {
				viewHolder.flagImage.setImageResource(R.drawable.icon_daybooking_other);
			}
			
			// Set in both branches because convertView is recycled and may still show the previous
			// group's state.
			if(getChildrenCount(groupPosition)==0) {
				viewHolder.noRecord.setVisibility(View.VISIBLE);
			} else {
				viewHolder.noRecord.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			RowViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(BeautyDayDetailActivity.this, R.layout.item_appoint_time_detail, null);
				viewHolder = new RowViewHolder();
				viewHolder.startTimeView = (TextView) convertView.findViewById(R.id.id_day_start_time);
				viewHolder.userView = (TextView) convertView.findViewById(R.id.id_day_name);
				viewHolder.mobileView = (TextView) convertView.findViewById(R.id.id_day_tel);
				viewHolder.itemView = (TextView) convertView.findViewById(R.id.id_day_project);
				viewHolder.line1View = convertView.findViewById(R.id.id_day_line1);
				viewHolder.line2View = convertView.findViewById(R.id.id_day_line2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RowViewHolder) convertView.getTag();
			}
			BeautyAppointInfoVO appointInfoVO = (BeautyAppointInfoVO) getChild(groupPosition, childPosition);
			viewHolder.startTimeView.setText(String.valueOf(appointInfoVO.getBeginTime()));
			viewHolder.userView.setText(appointInfoVO.custname);
			viewHolder.mobileView.setText(appointInfoVO.custtel);
			viewHolder.itemView.setText(appointInfoVO.item_name);
			
			// The last child of a group shows line2 and hides line1, and every other child does
			// the reverse; both are set each time because recycled rows keep old visibility.
			if(childPosition == getChildrenCount(groupPosition)-1) {
				viewHolder.line1View.setVisibility(View.GONE);
				viewHolder.line2View.setVisibility(View.VISIBLE);
			}else {
				viewHolder.line1View.setVisibility(View.VISIBLE);
				viewHolder.line2View.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are display-only, so no child can be selected.
			return false;
		}
		
		public class HeadViewHolder {
			public TextView dateView;
			public ImageView flagImage;
			public LinearLayout noRecord;
		}
		
		public class RowViewHolder {
			public TextView startTimeView;
			public TextView userView;
			public TextView mobileView;
			public TextView itemView;
			public View line1View;
			public View line2View;
		}
	}
}
