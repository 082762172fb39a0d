/*
 * Shows the store's appointments for one week as an expandable list, grouped with the DATE group
 * type and loaded page by page through BeautyAppointWeekReader. init works out today's weekday and
 * calls refreshDate, which sets the date range, resets state and starts the first query. The week
 * dialog and the search button start a fresh query; the two date pickers only change the range
 * until search is pressed. Each AppointQryTast keeps the queryId it was built under, so its
 * response is ignored if a newer query has started. doSuccess appends rows to dataList, and
 * addData regroups all of them into the shared groups field that the adapter reads. Scrolling to
 * the footer while idle fetches the next PAGE_SIZE rows.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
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
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;
import com.syvaren.ui.vo.appoint.ManagerViewAppointGroupList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ManagerWeekDetailActivity extends BaseActivity{
    /**
     * Rows asked for per request; a reply with fewer rows than this ends paging.
     */
    private static final int PAGE_SIZE = 15;
    
	/**
	 * Row offset sent as firstRow: 0 for the first page, then 15, 30 and so on as pages are added.
	 */
	private int start = 0;
	
	protected ExpandableListView listView;

	protected MyExpandableListAdapter adapter;
	
	protected View progressBar;
	
	private View emptyView;
	
	List<BeautyAppointInfoVO> dataList = new ArrayList<BeautyAppointInfoVO>();
	
	protected ManagerViewAppointGroupList groups = new ManagerViewAppointGroupList();

	/**
	 * Cleared when a page comes back short or a request fails, which stops scroll-triggered
	 * loading until initQry resets it.
	 */
	private boolean hasMore = true;
	
	/**
	 * Guards against starting a second page request while one is in flight; it is set only for
	 * requests made after the first page.
	 */
	private boolean isLoading = false;

	private LinearLayout loadBar;

	private boolean isOnBottom;
	
	/**
	 * True until the first page of the current query succeeds; it decides whether the full-screen
	 * progressBar or the footer loadBar shows progress.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Incremented by initQry. A response whose request was made under an older value is dropped.
	 */
	private int queryId = 0;
	
	private String startDate;
	private String endDate;
	
	private ImageView searchButton;
	private View loadView;
	
	/**
	 * Calendar.DAY_OF_WEEK numbers days from Sunday as 1, so Monday is 2; Sunday is taken as 8, the
	 * last day of the week that starts on Monday. refreshDate relies on this numbering.
	 */
	private int todayOfWeek;
	private int todayOfMonth;
	private int monthOfYear;
	private int thisYear;
	
	
	private TextView startText;
	private TextView endText;
	private TextView weekText;
	
	private Date curDate;
	
	/**
	 * Index 0, 1 or 2 of these labels is passed straight to refreshDate as its week argument.
	 */
	private String[] weeks = new String[]{"上周","本周","下周"};
    @Override
    public int getLayoutId() {
        return R.layout.activity_beauty_week;
    }

	@Override
	protected void init(Bundle savedInstanceState) {
		((TextView)findViewById(R.id.head_title)).setText("当周预约");
		findViewById(R.id.navBack).setOnClickListener(this);
		listView = (ExpandableListView)findViewById(android.R.id.list);
		progressBar = findViewById(R.id.progress_bar);
		emptyView = findViewById(R.id.text_empty_info);
    	listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
    	    @Override
    	    public boolean onGroupClick(ExpandableListView parent, View v,
    	           int groupPosition, long id)
    	    {
    	      // Consuming group clicks keeps users from collapsing groups, which addData always
    	      // expands.
    	      return true;
    	    }

    	  });
    	
		loadView = LayoutInflater.from(this).inflate(R.layout.listview_load, null);
		loadBar = (LinearLayout)loadView.findViewById(R.id.load);
		// 加载下一页数据
		listView.addFooterView(loadView, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
                // onScroll这里查找是否到了最底端  
                if (firstVisibleItem + visibleItemCount == totalItemCount) {  
                    // The footer counts in totalItemCount, so this is true only when the footer
                    // row is on screen.
                    isOnBottom = true;  
                } else {  
                    isOnBottom = false;  
                }  
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//已经停止滚动了

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
                        && isOnBottom  
                        && hasMore  
                        && !isLoading) {  //在scrollstate等于IDLE的时候，才加载
                	// The offset advances before the request is made; a failed page is not
                	// retried, because doFail clears hasMore.
                	start += PAGE_SIZE;  
	                queryDataTast();
                }
			}
		});
		findViewById(R.id.id_week_layout).setOnClickListener(this);
		weekText = (TextView)findViewById(R.id.id_week_weektext);
		startText = (TextView)findViewById(R.id.id_week_start_text);
		endText = (TextView)findViewById(R.id.id_week_end_text);
		startText.setOnClickListener(this);
		endText.setOnClickListener(this);
		searchButton = (ImageView)findViewById(R.id.id_week_search);
		searchButton.setOnClickListener(this);
		Calendar calendar = Calendar.getInstance();
		// Maps Calendar numbering to Monday = 2 … Sunday = 8: Sunday 1 gives (1+5)%7+2 = 8, Monday
		// 2 gives 7%7+2 = 2, Wednesday 4 gives 9%7+2 = 4.
		todayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 2;
		todayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		monthOfYear = calendar.get(Calendar.MONTH);
		thisYear = calendar.get(Calendar.YEAR);
		curDate = DateUtil.getToday();
		refreshDate(1);
	}

	/**
	 * @param week 0：上周，1：当周，2：下周
	 */
	public void refreshDate(int week){
		// Monday is (2 - todayOfWeek) days from today and Sunday is (8 - todayOfWeek) days away,
		// shifted by 7 per week away from the current one; on a Wednesday (4) with week 2, the
		// offsets are -2+7 = 5 and 4+7 = 11.
		startDate = DateUtil.formatDate(DateUtil.addDay(curDate, (2-todayOfWeek)+(week-1)*7),"yyyy-MM-dd HH:mm:ss");
		endDate = DateUtil.formatDate(DateUtil.addDay(curDate, (8-todayOfWeek)+(week-1)*7),"yyyy-MM-dd HH:mm:ss");
		
		// Same offsets as the query bounds, formatted as month and day for display.
		startText.setText(DateUtil.formatDate(DateUtil.addDay(curDate, (2-todayOfWeek)+(week-1)*7),"MM月dd日"));
		endText.setText(DateUtil.formatDate(DateUtil.addDay(curDate, (8-todayOfWeek)+(week-1)*7),"MM月dd日"));
		initQry();
		queryDataTast();
	}
	
	/**
	 * Resets paging and results for a new query; refreshDate and the search button call it before
	 * queryDataTast.
	 */
	private void initQry(){
	    dataList.clear();
        groups.groupNames.clear();
        groups.list.clear();
        // The adapter is notified while groups are empty so the list clears, then dropped so the
        // next addData builds and sets a new one.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        firstLoad = true;
        hasMore   = true;
        // Invalidates any request still in flight from the previous query.
        queryId++;
        isLoading = false;
        loadBar.setVisibility(View.GONE);
        start = 0;
        progressBar.setVisibility(View.VISIBLE);
	}
	
	private void queryDataTast() {
		AppointWeekQryVO qryVO = new AppointWeekQryVO();
		qryVO.storeid = AppUtil.getStoreId();
	    qryVO.startDate = startDate;
	    qryVO.endDate = endDate;
	    // firstRow and fetchSize come from start and PAGE_SIZE, so each call fetches the page at
	    // the current offset.
	    qryVO.firstRow = start;
	    qryVO.fetchSize = PAGE_SIZE;
		new AppointQryTast(this,qryVO).execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.navBack: finish();break;
            /* 显示时间选择本周，下周，查询 */
			case R.id.id_week_layout:
			    new AlertDialog.Builder(ManagerWeekDetailActivity.this).setItems(weeks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        weekText.setText(weeks[which]);
                        // which is 0, 1 or 2, the same index as in weeks, and becomes
                        // refreshDate's week.
                        refreshDate(which);
                    }
                }).show();
				break;
			// The pickers open at today's date, which init captured, and only update startDate or
			// endDate and the label; no query runs until search is pressed.
			case R.id.id_week_start_text:
				DatePickerDialog startDialog = new DatePickerDialog(ManagerWeekDetailActivity.this,
		        		DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The picker's month is zero-based and shadows the field of the same name;
						// 2 becomes "03".
						startText.setText(String.format("%s月%d日", 
								(monthOfYear+1<10?"0"+(monthOfYear+1):""+(monthOfYear+1)),dayOfMonth));
						startDate = String.format("%d-%s-%d 00:00:00", year,
								(monthOfYear+1<10?"0"+(monthOfYear+1):""+(monthOfYear+1)),dayOfMonth);
				}},thisYear,monthOfYear,todayOfMonth);
				startDialog.show();
				break;
			case R.id.id_week_end_text:
				DatePickerDialog endDialog = new DatePickerDialog(ManagerWeekDetailActivity.this,
		        		DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						endText.setText(String.format("%s月%d日",
								(monthOfYear+1<10?"0"+(monthOfYear+1):""+(monthOfYear+1)),dayOfMonth));
						endDate = String.format("%d-%s-%d 00:00:00", year,
								(monthOfYear+1<10?"0"+(monthOfYear+1):""+(monthOfYear+1)),dayOfMonth);
				}},thisYear,monthOfYear,todayOfMonth);
				endDialog.show();
				break;
			// Queries with whatever range the pickers or the week dialog last set.
			case R.id.id_week_search://查询按钮
                initQry();
                queryDataTast();
				break;
		}
	}
	
	private class AppointQryTast extends ReaderTast{
		private AppointWeekQryVO qryVO;
		/**
		 * Initialised when the task is built, so it holds the queryId current at that moment.
		 */
		private final int id = queryId;

		public AppointQryTast(Activity paramActivity,AppointWeekQryVO qryVO) {
			super(paramActivity);
			this.qryVO = qryVO;
			// During the first load initQry has already shown progressBar, so the footer bar is
			// shown only for later pages.
			if(!firstLoad){
			    isLoading = true;
		        loadBar.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void doFail(ReaderBase paramReaderBase) {
			super.doFail(paramReaderBase);
			// A reply to a superseded query must not touch the current query's state.
			if(id != queryId){
			    return;
			}
			// Any failure ends paging for this query; the next scroll to the bottom does not
			// retry.
			hasMore = false;
            loadBar.setVisibility(View.GONE);
			if(firstLoad){
			    progressBar.setVisibility(View.GONE);
			}
            isLoading = false;
		}
		
		@Override
		public ReaderBase doReader(String[] paramArrayOfString)
				throws Exception {
			return new BeautyAppointWeekReader(qryVO);
		}

		@Override
		public void doSuccess(ReaderBase paramReaderBase) {
		    if(id != queryId){
		        return;
		    }
		    isLoading = false;
		    // The first successful page hides the full-screen progress and shows the list; later
		    // pages only hide the footer bar.
		    if(firstLoad){
                progressBar.setVisibility(View.GONE);
                //如果第一次进入
                listView.setVisibility(View.VISIBLE);
                firstLoad = false;
            }
            loadBar.setVisibility(View.GONE);
			BeautyAppointWeekReader reader = (BeautyAppointWeekReader)paramReaderBase;
            List<BeautyAppointInfoVO> list = reader.getAppointList();
           // 没有数据返回，不能再加载
            if(list.size()<PAGE_SIZE){
                //如果当前没有数据，或者返回数据量小于第一页的size，那么就是到了末尾
                hasMore = false;
            }
            // With PAGE_SIZE 15, a 15-row page leaves hasMore set and a 9-row page clears it; if
            // exactly 15 rows remain, the next request returns 0 and ends paging.
            if(list.size()>0){
                addData(list);
            }
			
		    // The empty notice depends on all rows gathered so far, not only on this page.
		    if(dataList == null || dataList.size()==0){
		        emptyView.setVisibility(View.VISIBLE);
		    }else{
                emptyView.setVisibility(View.GONE);
		    }
		}
	}

	/**
	 * Appends a page and regroups the whole dataList, replacing the groups field that the adapter
	 * reads on every call.
	 */
	public void addData(List<BeautyAppointInfoVO> list) {
		dataList.addAll(list);
		groups = getAppointGroups(dataList);
		if(adapter==null){
			adapter = new MyExpandableListAdapter();
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		// Every group is expanded after each page, since group clicks are swallowed and new groups
		// arrive collapsed.
		for(int i=0; i<groups.list.size(); i++){
			listView.expandGroup(	i);
		}
	}
	
    /**
     * Builds a fresh grouping through getGroups with the DATE group type and returns its result.
     */
    public ManagerViewAppointGroupList getAppointGroups(List<BeautyAppointInfoVO> dataAll) {
    	BeautyAppointGroupList.GroupType groupType = BeautyAppointGroupList.GroupType.DATE;
        ManagerViewAppointGroupList groups = new ManagerViewAppointGroupList();
        groups = groups.getGroups(dataAll, groupType);
        return groups;
    }
    
	/**
	 * Reads the activity's groups field on each call, so replacing groups and notifying is enough
	 * to show new data.
	 */
	protected class MyExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupIndex, int childIndex) {
			return groups.list.get(groupIndex).list.get(childIndex);
		}

		@Override
		public long getChildId(int arg0, int arg1) {
			return 0;
		}

		@Override
		public View getChildView(int groupIndex, int childIndex,
				boolean isLastChild, View convertView, ViewGroup parent) {
			RowViewHolder viewHolder;
			if(convertView==null){
				convertView = View.inflate(ManagerWeekDetailActivity.this, R.layout.item_manager_week_detail, null);
				viewHolder = new RowViewHolder();
				viewHolder.beautyNameView=(TextView) convertView.findViewById(R.id.id_fragment_content_beautician);;
				viewHolder.mrsText=(TextView) convertView.findViewById(R.id.id_fragment_content_mrs);
				viewHolder.userView=(TextView) convertView.findViewById(R.id.id_history_content_name);
				viewHolder.mobileView = (TextView) convertView.findViewById(R.id.id_history_content_tel);
				viewHolder.itemView = (TextView) convertView.findViewById(R.id.id_history_content_project);
				viewHolder.userTimeView = (TextView) convertView.findViewById(R.id.id_history_content_time);
				viewHolder.lineView = convertView.findViewById(R.id.id_history_content_line);
				viewHolder.line2View = convertView.findViewById(R.id.id_history_content_line2);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (RowViewHolder)convertView.getTag();
			}
			BeautyAppointInfoVO appointInfoVO = (BeautyAppointInfoVO)getChild(groupIndex, childIndex);
			viewHolder.userView.setText(appointInfoVO.custname);
			viewHolder.mobileView.setText(appointInfoVO.custtel);
			viewHolder.itemView.setText(appointInfoVO.item_name);
			// A "9-10" time range is shown as "9点-10点".
			viewHolder.userTimeView.setText(appointInfoVO.usetime.replace("-", "点-")+"点");
			// The divider depends on the next row: lineView if that row's flag is 1, otherwise
			// line2View; the last row in a group always gets line2View.
			if(childIndex != getChildrenCount(groupIndex)-1){
				if(((BeautyAppointInfoVO)getChild(groupIndex, childIndex+1)).flag ==1){
					viewHolder.lineView.setVisibility(View.VISIBLE);
					viewHolder.line2View.setVisibility(View.GONE);
				}else{
					viewHolder.lineView.setVisibility(View.GONE);
					viewHolder.line2View.setVisibility(View.VISIBLE);
				}
			}else{
				viewHolder.lineView.setVisibility(View.GONE);
				viewHolder.line2View.setVisibility(View.VISIBLE);
			}
			
			// Rows with flag 1 leave the name blank and hide mrsText; other rows show beautyname.
			if(appointInfoVO.flag == 1){
				viewHolder.beautyNameView.setText("");
				viewHolder.mrsText.setVisibility(View.GONE);
			}else{
				viewHolder.beautyNameView.setText(appointInfoVO.beautyname);
				viewHolder.mrsText.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int arg0) {
			return groups.list.get(arg0).list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.groupNames.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.list.size();
		}

		@Override
		public long getGroupId(int arg0) {
			// Ids are all 0 and hasStableIds is false, so the list does not rely on ids to match
			// rows.
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			HeadViewHolder viewHolder;
			if(convertView==null){
				convertView = View.inflate(ManagerWeekDetailActivity.this, R.layout.item_manager_week_head, null);
				viewHolder = new HeadViewHolder();
				viewHolder.dateView=(TextView) convertView.findViewById(R.id.id_history_date_text);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (HeadViewHolder)convertView.getTag();
			}
			viewHolder.dateView.setText((String)getGroup(groupPosition));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return false;
		}
		public class RowViewHolder {
			public TextView beautyNameView;
			public TextView mrsText;
			public TextView userView;
			public TextView mobileView;
			public TextView itemView;
			public TextView userTimeView;
			public View lineView;
			public View line2View;
		}
		public class HeadViewHolder {
			public TextView dateView;
		}
	}
	
	
}
