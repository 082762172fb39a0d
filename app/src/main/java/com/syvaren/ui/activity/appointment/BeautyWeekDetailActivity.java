/*
 * Shows a beauty's appointments over a date range, grouped with GroupType.DATE and loaded
 * PAGE_SIZE rows at a time as the user scrolls to the end. The range comes from refreshDate (last,
 * this or next week, picked in a dialog) or from two date pickers followed by the search button.
 * Each path calls initQry to clear the data, reset paging and bump qryGeneration, then
 * queryDataTast to fetch from row start. Each AppointQryTast keeps the generation it was built in
 * and drops its result if a newer query began, so replies for an old range never mix into the new
 * one. The hasMore, isLoading and isOnBottom flags decide when the scroll listener asks for the
 * next page.
 */
package com.syvaren.ui.activity.appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.DateUtil;
import com.syvaren.apputil.http.ReaderTast;
import com.syvaren.reader.appoint.BeautyAppointWeekReader;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.appoint.AppointWeekQryVO;
import com.syvaren.ui.vo.appoint.BeautyAppointGroupList;
import com.syvaren.ui.vo.appoint.BeautyAppointGroupList.GroupType;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 美容师周预约界面
 * 
 */
public class BeautyWeekDetailActivity extends BaseActivity {
		
	private LinearLayout loadBar;
	private View loadView;
	
	/**
	 * Offset of the first row to fetch: reset to 0 by initQry and raised by PAGE_SIZE before each
	 * extra page, giving 0, 15, 30.
	 */
	private int start = 0;
	/**
	 * Kept current by onScroll and read when scrolling stops.
	 */
	private boolean isOnBottom;
	
	/**
	 * Used both as the fetch size and as the end test, since a page shorter than 15 rows ends
	 * paging.
	 */
	private static final int PAGE_SIZE = 15;
	/**
	 * Every row loaded for the current query, across all pages; it is regrouped from scratch after
	 * each page.
	 */
	private List<BeautyAppointInfoVO> dataList = new ArrayList<BeautyAppointInfoVO>();
	protected MyExpandableListAdapter adapter;
	
	protected ExpandableListView listView;
	protected BeautyAppointGroupList groups = new BeautyAppointGroupList();
	/**
	 * Cleared by a short page or by any failure, and set back only by initQry.
	 */
	private boolean hasMore = true;
	/**
	 * True while a follow-up page is in flight, which stops the scroll listener from sending a
	 * second request for the same offset.
	 */
	private boolean isLoading = false;
	/**
	 * Raised by every initQry; tasks compare their captured copy with it to ignore stale replies.
	 */
	private int qryGeneration = 0;
	/**
	 * True until the current query's first page succeeds; it decides whether the full progress bar
	 * or the footer loadBar marks loading.
	 */
	private boolean firstLoad = true;
	protected List<BeautyAppointInfoVO> dataAll = new LinkedList<BeautyAppointInfoVO>();
	
	private String startDate;
	private String endDate;
	
	protected View progressBar;
	private View emptyView;
	
	private TextView weekText;
	private TextView startText;
	private TextView endText;
	private ImageView searchButton;
	/**
	 * The chosen index, 0, 1 or 2, is passed to refreshDate as which, so 1 is the current week.
	 */
	private String[] weeks = new String[] { "上周", "本周", "下周" };
	
	/**
	 * These four hold today's values; the date pickers open on them and refreshDate's offsets use
	 * todayOfWeek.
	 */
	private int todayOfWeek;
	private int todayOfMonth;
	private int monthOfYear;
	private int thisYear;
	
	private Date curDate;
	
	@Override
public int getLayoutId() {
		return R.layout.activity_beauty_week;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		TextView title = (TextView)findViewById(R.id.head_title);
		title.setText("当周预约");
		View navBack = findViewById(R.id.navBack);
		navBack.setOnClickListener(this);
		
		progressBar = findViewById(R.id.progress_bar);
		emptyView = findViewById(R.id.text_empty_info);
		listView = (ExpandableListView) findViewById(android.R.id.list);
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;// 返回true就是屏蔽它点击事件
			}
		});		
		loadView = LayoutInflater.from(BeautyWeekDetailActivity.this).inflate(R.layout.listview_load,null);
		loadBar = (LinearLayout) loadView.findViewById(R.id.load);
		// Added before any adapter is set, which older platform versions require; passing false
		// for selectable keeps the footer from being picked.
		listView.addFooterView(loadView, null, false);
		loadBar.setVisibility(View.GONE);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// start is advanced before queryDataTast because that method copies start into the
				// request when it runs.
				if (scrollState == SCROLL_STATE_IDLE && isOnBottom
						&& hasMore && !isLoading) {
					start += PAGE_SIZE;
					queryDataTast();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer counts toward totalItemCount, so this is true once the footer row
				// itself comes into view.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isOnBottom = true;
				} else {
					isOnBottom = false;
				}
			}
		});
		
		findViewById(R.id.id_week_layout).setOnClickListener(this);
		weekText = (TextView) findViewById(R.id.id_week_weektext);
		startText = (TextView) findViewById(R.id.id_week_start_text);
		endText = (TextView) findViewById(R.id.id_week_end_text);
		startText.setOnClickListener(this);
		endText.setOnClickListener(this);
		searchButton = (ImageView) findViewById(R.id.id_week_search);
		searchButton.setOnClickListener(this);
		
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; Sunday is taken as 8, the last day of the week
		// that starts on Monday. refreshDate's offsets depend on this numbering.
		todayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 2;// 星期
		todayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);// 当月的第几天
		monthOfYear = calendar.get(Calendar.MONTH);
		thisYear = calendar.get(Calendar.YEAR);
		
		// Anchor for every week offset; it stays fixed while the activity lives.
		curDate = DateUtil.getToday();
		refreshDate(1);
	}
	
	/**
	 * which 0, 1 or 2 shifts by (which-1)*7 days, giving -7, 0 or +7. Start is 2-todayOfWeek days
	 * from today (that week's Monday) and end is 8-todayOfWeek (its Sunday). For a Wednesday (4)
	 * and which 2, the range is +5 to +11 days.
	 */
	public void refreshDate(int which) {
		startDate = DateUtil.formatDate(DateUtil.addDay(curDate, 2-todayOfWeek+(which-1)*7), "yyyy-MM-dd HH:mm:ss");
		endDate = DateUtil.formatDate(DateUtil.addDay(curDate, 8-todayOfWeek+(which-1)*7), "yyyy-MM-dd HH:mm:ss");
		
		// The labels use the same offsets as the query strings above, so what is shown always
		// matches what is requested.
		startText.setText(DateUtil.formatDate(DateUtil.addDay(curDate, 2-todayOfWeek+(which-1)*7), "MM月dd日"));
		endText.setText(DateUtil.formatDate(DateUtil.addDay(curDate, 8-todayOfWeek+(which-1)*7), "MM月dd日"));
		
		// initQry must come first so the request starts at row 0 under a new generation.
		initQry();
		queryDataTast();
	}
	
	/**
	 * Clearing the current groups in place and notifying lets the old adapter redraw as empty.
	 * Dropping the adapter makes the next addData create and attach a new one.
	 */
	private void initQry(){
		dataList.clear();
		groups.groupNames.clear();
		groups.list.clear();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
			adapter = null;
		}
		firstLoad = true;
		hasMore = true;
		start = 0;
		// Any task still in flight now holds an older generation, so its reply is ignored.
		qryGeneration++;
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The request copies startDate, endDate and start at call time, so later changes to those
	 * fields do not affect a request already sent.
	 */
	private void queryDataTast() {
		AppointWeekQryVO qryVO = new AppointWeekQryVO();
		qryVO.beautid = AppUtil.getBeautyId();
		qryVO.startDate = startDate;
		qryVO.endDate = endDate;
		qryVO.firstRow = start;
		qryVO.fetchSize = PAGE_SIZE;
		new AppointQryTast(this, qryVO).execute();
	}
	
	/**
	 * Groups are rebuilt from all accumulated rows, not just the new page. Groups are expanded
	 * again each time because a new page may add date groups.
	 */
	public void addData(List<BeautyAppointInfoVO> list) {
		dataList.addAll(list);
		groups = getAppointGroups(dataList);
		// The first page after initQry attaches a fresh adapter; later pages only notify.
		if(adapter == null) {
			adapter = new MyExpandableListAdapter();
			listView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		
		for (int i = 0; i < groups.list.size(); i++) {
			listView.expandGroup(i);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_week_layout:
			// The picked row index goes straight to refreshDate, which re-queries at once.
			new AlertDialog.Builder(BeautyWeekDetailActivity.this).setItems(
					weeks, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							weekText.setText(weeks[which]);
							refreshDate(which);
						}
					}).show();
			break;
		case R.id.id_week_start_text:
			DatePickerDialog startDialog = new DatePickerDialog(
					BeautyWeekDetailActivity.this,
					DatePickerDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {// 绑定监听器
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Inside onDateSet, monthOfYear is the picker's zero-based parameter,
							// not the field, hence the +1 and a leading zero below 10. Picking
							// only updates the label and startDate; nothing is fetched until
							// search is pressed.
							startText.setText(String.format("%s月%d日", (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1)),dayOfMonth));
							startDate = String.format("%d-%s-%d 00:00:00", year,(monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1)),dayOfMonth);
						}
					}, thisYear, monthOfYear, todayOfMonth 
			);
			startDialog.show();
			break;
		case R.id.id_week_end_text:
			DatePickerDialog endDialog = new DatePickerDialog(
					BeautyWeekDetailActivity.this,
					DatePickerDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {// 绑定监听器
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Same handling as the start picker, but it updates endText and
							// endDate; the search button uses the new value.
							endText.setText(String.format("%s月%d日", (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1)),dayOfMonth));
							endDate = String.format("%d-%s-%d 00:00:00", year,(monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1)),dayOfMonth);
						}
					}, thisYear, monthOfYear, todayOfMonth 
			);
			endDialog.show();
			break;
		// Re-queries with whatever startDate and endDate the pickers or refreshDate last set.
		case R.id.id_week_search:
			initQry();
			queryDataTast();
			break;
		case R.id.navBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	public BeautyAppointGroupList getAppointGroups(List<BeautyAppointInfoVO> dataList) {
		return new BeautyAppointGroupList().getGroups(dataList,GroupType.DATE);
	}
	
	/**
	 * All counts and items come live from the outer groups field, so a new grouping shows after
	 * notifyDataSetChanged. Ids are always 0 and not stable.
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
				convertView = View.inflate(BeautyWeekDetailActivity.this, R.layout.item_beauty_week_head, null);
				viewHolder = new HeadViewHolder();
				viewHolder.dateView = (TextView) convertView.findViewById(R.id.id_week_day);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HeadViewHolder) convertView.getTag();
			}
			viewHolder.dateView.setText((String)getGroup(groupPosition));
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			RowViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(BeautyWeekDetailActivity.this, R.layout.item_appoint_time_detail, null);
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
			
			// The last child of a group shows line2 and hides line1, and others do the reverse;
			// both are set because recycled rows keep old visibility.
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
			return false;
		}
		
		public class HeadViewHolder {
			public TextView dateView;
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
	
	/**
	 * 查询美容师预约列表
	 */
	private class AppointQryTast extends ReaderTast {
		private AppointWeekQryVO qryVO;
		/**
		 * Captured when the task is built, which in every caller comes right after any initQry in
		 * the same call.
		 */
		private int generation = qryGeneration;
		public AppointQryTast(Activity activity, AppointWeekQryVO qryVO) {
			super(activity);
			this.qryVO = qryVO;
			// The first page relies on the progress bar shown by initQry. Later pages show the
			// footer and set isLoading, which blocks further scroll-triggered requests.
			if (!firstLoad) {
				isLoading = true;
				loadBar.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void doFail(ReaderBase reader) {
			super.doFail(reader);
			// A failure from an older query changes no state beyond the base handling.
			if (generation != qryGeneration) {
				return;
			}
			// Any failure stops paging until the next initQry resets hasMore.
			hasMore = false; // 中断不再查询
			loadBar.setVisibility(View.GONE);
			if(firstLoad) {
				progressBar.setVisibility(View.GONE);
			}
			isLoading = false;
		}
		@Override
		public ReaderBase doReader(String... params) throws Exception {
			return new BeautyAppointWeekReader(qryVO);
		}
		@Override
		public void doSuccess(ReaderBase reader) {
			// Stale pages are dropped so rows from a previous range never enter dataList.
			if (generation != qryGeneration) {
				return;
			}
			isLoading = false;
			if (firstLoad){
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				firstLoad = false;
			}
			loadBar.setVisibility(View.GONE);
			BeautyAppointWeekReader weekReader = (BeautyAppointWeekReader) reader;
			List<BeautyAppointInfoVO> list = weekReader.getAppointList();
			// For example, 15 rows means more may follow, while 9 rows, or 0 rows after a full
			// page, marks the last page.
			if (list.size() < PAGE_SIZE) {
				hasMore = false; // 已查到最后一页数据，不再查询
			}
			if (list.size() > 0) {
				addData(list);
			}
			// Decided by all rows loaded so far, not by this page, so an empty later page does not
			// bring back the empty view.
			if(dataList==null||dataList.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
}
