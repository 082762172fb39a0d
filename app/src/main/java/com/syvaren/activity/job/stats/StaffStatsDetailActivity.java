/*
 * Shows a ranked staff statistics report for the StatsInfoVO passed in the launching Intent under
 * "stats", with a date range and, for master accounts, a store filter. init reads infoVO.type to
 * choose the adapter and the first request: types 1 and 3 load one config id, type 2 builds one
 * tab per child entry and loads the first, and type 4 loads evaluations into a StaffAdapter list.
 * The date dialog and the before/after buttons rewrite startDate/endDate, and setDate formats them
 * into startStr/endStr and reruns the matching request. Gson parses each response into mList or
 * staffBeans, and detailList holds the column titles that the row views read.
 */
package com.syvaren.activity.job.stats;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.adapter.StaffAdapter;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.BillDateWindow;
import com.syvaren.view.window.StoreListWindow;
import com.syvaren.vo.staff.StaffBean;
import com.syvaren.vo.stats.StatsDetailInfoVO;
import com.syvaren.vo.stats.StatsInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 员工报表
 *
 * @File StaffStatsDetailActivity.java
 *
 */
public class StaffStatsDetailActivity extends BaseActivity {
	/**
	 * mHead wraps the horizontally scrolling header, and mHead2 holds the column title views that
	 * are built from a col string.
	 */
	private LinearLayout mHead,mHead2;
	private TextView storeText,beforeText,afterText;
	private TextView dateText;
	private ListView mListView;
	private LinearLayout mLinearLayout;
	private MyAdapter mAdapter;
	private StaffAdapter staffAdapter;
	/**
	 * startDate and endDate bound the range that the before/after buttons step through; todayDate
	 * is fixed in initDate and anchors every quick pick in the date dialog.
	 */
	private Date startDate,endDate,todayDate;
	/**
	 * The "yyyy-MM-dd" strings actually sent to the server; the custom date window sets them
	 * directly without changing the Date fields.
	 */
	private String startStr,endStr;
	/**
	 * Each tab's title view and underline, added in infoVO.child order so index i in both lists
	 * matches child i.
	 */
	private List<TextView> texts = new ArrayList<>();
	private List<View> lines = new ArrayList<>();
	private StoreListWindow mWindow=null;
	private List<StoreInfoVO> storeList;
	private BillDateWindow dateWindow = null;
	/**
	 * On master accounts storeid starts as "" until a store is picked; id is the config id sent as
	 * configId.
	 */
	private String storeid,col,id;
	private StatsInfoVO infoVO = null;
	/**
	 * typeNames are the date dialog items in order; types[0..4] give the unit word for the step
	 * button labels.
	 */
	private String[] typeNames = new String[]{"当天","当周","当月","当季","当年","自定义"};
	private String[] types = new String[]{"天","周","月","季","年"};
	/**
	 * Index of the last quick pick (0 day to 4 year), which sets how far setBeforeDate and
	 * setAfterDate move; it starts at 0 because initDate opens on today.
	 */
	private int type = 0;
	private List<StatsDetailInfoVO> mList = new ArrayList<>();
	private List<StaffBean> staffBeans = new ArrayList<>();
	/**
	 * Rows open StatsDetailListActivity only while this is true; it is set for infoVO.type 3 or
	 * for a tab whose child type is 3.
	 */
	private boolean hadDetail = false;
	/**
	 * Column titles of the current tab in order; only changeTab fills it, so it stays empty for
	 * types 1, 3 and 4.
	 */
	private List<String> detailList = new ArrayList<>();
	/**
	 * Wait dialog created on first use and shared by both request methods.
	 */
	public WaitDialog loading = null;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_stuff_stats_detail_new;
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		findViewById(R.id.navBack).setOnClickListener(this);
		// When the extra is missing, none of the views below are wired and no request is sent.
		infoVO = (StatsInfoVO) getIntent().getSerializableExtra("stats");
		if(infoVO!=null) {
			((TextView) findViewById(R.id.head_title)).setText(infoVO.title);
			mLinearLayout = (LinearLayout) findViewById(R.id.id_stats_layout);
			mListView = (ListView) findViewById(R.id.id_stats_listView);
			storeText = (TextView) findViewById(R.id.id_performance_store);
			mHead = (LinearLayout) findViewById(R.id.head);
			mHead2 = (LinearLayout) mHead.findViewById(R.id.id_stats_head);
			SPApplication app = AppContext.getContext();
			// Master accounts get the store picker button; the default store depends on the report
			// title.
			if (AppUtil.isMaster()) {
				TextView moreText = (TextView) findViewById(R.id.head_more);
				Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				moreText.setCompoundDrawables(drawable, null, null, null);
				moreText.setVisibility(View.VISIBLE);
				moreText.setOnClickListener(this);

				storeList = app.getUserVO().storeList;
				storeid = "";
				storeText.setVisibility(View.VISIBLE);

				// For "顾客评价" the first store in the user's list is preselected; an empty list
				// hides the store label and keeps storeid as "".
				if(infoVO.title.equals("顾客评价")){
					if (AppContext.getContext().getUserVO().storeList.size() > 0) {
						storeid = AppContext.getContext().getUserVO().storeList.get(0).storeid;
						storeText.setText("" + AppContext.getContext().getUserVO().storeList.get(0).storename);
					}else{
						storeText.setVisibility(View.GONE);
					}
				}else{
					storeText.setText("全部门店");
				}

			} else {
				// Non-master users are fixed to their own store, and the store label is hidden.
				storeid = app.getUserVO().storeid;
				storeText.setVisibility(View.GONE);
			}

			// Must run before any request below, since the requests send startStr and endStr.
			initDate();

			// Any type other than 1 to 4 sets no adapter and sends no request.
			switch (infoVO.type){
				case 1:
					mAdapter = new MyAdapter(this, mList);
					mListView.setAdapter(mAdapter);
					hadDetail = false;
					mLinearLayout.setVisibility(View.GONE);
					id = infoVO.id;
					getstatsListTask();
					break;
				case 2:
					mAdapter = new MyAdapter(this, mList);
					mListView.setAdapter(mAdapter);
					// addTabView must fill texts and lines before changeTab(0) indexes them;
					// changeTab(0) also sends the first request.
					addTabView();
					changeTab(0);
					break;
				case 3:
					mAdapter = new MyAdapter(this, mList);
					mListView.setAdapter(mAdapter);
					hadDetail = true;
					mLinearLayout.setVisibility(View.GONE);
					id = infoVO.id;
					getstatsListTask();
					break;
				case 4:
					staffAdapter = new StaffAdapter(this, staffBeans);
					mListView.setAdapter(staffAdapter);
					mLinearLayout.setVisibility(View.GONE);
					getevalueListTask();
					break;
			}


			mHead.setFocusable(true);
			mHead.setClickable(true);

			// One listener on both header and list forwards touches to the header scroll view, so
			// a swipe on the list also scrolls the column titles.
			mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
			mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

			// Builds the header from infoVO.col: "排名" first, then the text before ":" of each
			// ";"-separated entry; e.g. "A:x;B:y" gives 排名, A, B.
			if(infoVO.col!=null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(350,
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				TextView title2 = new TextView(this);
				title2.setGravity(Gravity.CENTER);
				title2.setText("排名");
				title2.setTextColor(Color.BLACK);
				mHead2.addView(title2, params);
				String[] title = infoVO.col.split(";");
				for (int i=0;i<title.length;i++) {
					String[] titleDetail = title[i].split(":");
					TextView title1 = new TextView(this);
					title1.setGravity(Gravity.CENTER);
					mHead2.addView(title1, params);
					title1.setText(titleDetail[0]);
					title1.setTextColor(Color.BLACK);
				}
			}else if(infoVO.title.equals("会员分类")){
				mHead.setVisibility(View.GONE);
			}
		}
	}

	private void initDate() {
		findViewById(R.id.id_performance_date).setOnClickListener(this);
		beforeText = (TextView) findViewById(R.id.id_performance_before);
		afterText = (TextView) findViewById(R.id.id_performance_after);
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.id_performance_date);

		// Start and end are both today, so the first request covers one day, which matches type 0.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		todayDate = calendar.getTime();

		startDate = todayDate;
		endDate = todayDate;

		dateText.setText(DateFormat.format("yyyy年MM月dd日", todayDate).toString());
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
			case R.id.head_more:
				showWindow();
				break;
			case R.id.id_performance_before:
				setBeforeDate();
				break;
			case R.id.id_performance_date:
				imageChooseItem(typeNames);
				break;
			case R.id.id_performance_after:
				setAfterDate();
				break;
			default:
				break;
		}
	}


	private void showWindow() {
		// The window is built once and reused; only "顾客评价" passes its title to the window, other
		// reports pass null.
		if (mWindow == null) {
			if(infoVO.title.equals("顾客评价")){
				mWindow = new StoreListWindow(this, storeList,""+infoVO.title);
			}else{
				mWindow = new StoreListWindow(this, storeList,null);
			}
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				@Override
				public void onClick(String store,String storeName) {
					// The chosen store replaces storeid, and the list for the current report is
					// reloaded with it.
					storeid = store;
					storeText.setText(storeName);
					if(infoVO.title.equals("顾客评价")){
						getevalueListTask();
					}else{
						getstatsListTask();
					}

				}
			});
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

	}
	/**
	 *	统计明细
	 */
	private void getstatsListTask() {
		// Both request methods share this lazily created dialog, and each callback dismisses it on
		// success and on failure.
		if(loading == null){
			loading = DialogHelper.getWaitDialog(this, loading,"正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		loading.show(this,loading);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("configId", id);
		params.put("startDate", startStr);
		params.put("endDate", endStr);
		params.put("storeid", storeid);
		String token = AppContext.getContext().getToken();
		// The callbacks run with whatever mList and adapter the activity holds when the response
		// is handled.
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STATS_DETAIL, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				loading.dismiss(StaffStatsDetailActivity.this,loading);
				Type type = new TypeToken<List<StatsDetailInfoVO>>(){}.getType();
				// The response is parsed as a JSON array of StatsDetailInfoVO.
				List<StatsDetailInfoVO> list =  new Gson().fromJson(result, type);
				// mList is the list given to MyAdapter at creation, so it is refilled in place
				// rather than reassigned.
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String request) {
				loading.dismiss(StaffStatsDetailActivity.this,loading);
			}
		});
	}

	/**
	 *	顾客评价
	 */
	private void getevalueListTask() {
		if(loading == null){
			loading = DialogHelper.getWaitDialog(this, loading,"正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		loading.show(this,loading);
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends the store and range under evaluation-specific keys; sqlId and stockType are fixed
		// values sent as they stand.
		params.put("storeid", storeid);
		params.put("sqlId", "BsaAccountMapper.queryEvaluation");
		params.put("evaluationStartDate", startStr);
		params.put("evaluationEndDate", endStr);
		params.put("stockType", "KCLX03");
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_PRO_INFO, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				loading.dismiss(StaffStatsDetailActivity.this,loading);
				Type type = new TypeToken<List<StaffBean>>(){}.getType();
				List<StaffBean> list =  new Gson().fromJson(result, type);
				// Each bean is stamped with the startStr and endStr that the activity holds when
				// the response is handled.
				for(int i=0;i<list.size();i++){
					list.get(i).evaluationEndDate = endStr;
					list.get(i).evaluationStartDate = startStr;
				}
				staffBeans.clear();
				staffBeans.addAll(list);
				staffAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String request) {
				loading.dismiss(StaffStatsDetailActivity.this,loading);
			}
		});
	}

	/**
	 * Binds StatsDetailInfoVO rows into item_staff_stats_detail, taking labels from detailList and
	 * row clicks from hadDetail.
	 */
	private class MyAdapter extends SimpleBaseAdapter<StatsDetailInfoVO> {

		public MyAdapter(Context context, List<StatsDetailInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getItemResource() {
			return R.layout.item_staff_stats_detail;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			int type = getItemViewType(position);
			final StatsDetailInfoVO vo = getItem(position);
			TextView ranking;
			TextView name;
			TextView value;
			TextView type2;
			TextView project;
			TextView provalue;
			CircleImageView headImage;
			switch (type){
				case 0:
					headImage = (CircleImageView) holder.getView(R.id.id_staff_stats_head);
					name = (TextView) holder.getView(R.id.id_staff_stats_name);
					value = (TextView) holder.getView(R.id.id_staff_stats_value);
					type2 = (TextView) holder.getView(R.id.id_staff_stats_type);
					project = (TextView)holder.getView(R.id.id_staff_stats_project);
					provalue = (TextView)holder.getView(R.id.id_staff_stats_provalue);

					if(detailList.size() == 3 && detailList.get(2).equals("项目个数")){
						project.setVisibility(View.VISIBLE);
						provalue.setVisibility(View.VISIBLE);
						project.setText(detailList.get(2));
						provalue.setText(vo.num);
					}else{
						project.setVisibility(View.GONE);
						provalue.setVisibility(View.GONE);
					}

					if(detailList.size() == 0){
						type2.setText("购买金额");
					}else {
						type2.setText(detailList.get(1));
					}

					name.setText(vo.name);
					value.setText(vo.value);

					Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.id)+"?ramdom="+System.currentTimeMillis()).
							error(R.drawable.my_head).placeholder(R.drawable.my_head).into(headImage);
				// Fills the ranked row; the count column appears only when the third column title
				// is "项目个数", and then it shows vo.num.
				case 1:
					headImage = (CircleImageView) holder.getView(R.id.id_staff_stats_head);
					ranking = (TextView) holder.getView(R.id.id_staff_stats_ranking);
					name = (TextView) holder.getView(R.id.id_staff_stats_name);
					value = (TextView) holder.getView(R.id.id_staff_stats_value);
					type2 = (TextView) holder.getView(R.id.id_staff_stats_type);
					project = (TextView)holder.getView(R.id.id_staff_stats_project);
					provalue = (TextView)holder.getView(R.id.id_staff_stats_provalue);

					if(detailList.size() == 3 && detailList.get(2).equals("项目个数")){
						project.setVisibility(View.VISIBLE);
						provalue.setVisibility(View.VISIBLE);
						project.setText(detailList.get(2));
						provalue.setText(vo.num);
					}else{
						project.setVisibility(View.GONE);
						provalue.setVisibility(View.GONE);
					}

					// With no column titles (reports that never call changeTab) the value is
					// labelled "购买金额"; otherwise the second column title labels it.
					if(detailList.size() == 0){
						type2.setText("购买金额");
					}else {
						type2.setText(detailList.get(1));
					}

					// Rank is the 1-based position, e.g. position 0 shows "NO.1", so it depends on
					// the server's list order.
					ranking.setText("NO."+(position+1));
					name.setText(vo.name);
					value.setText(vo.value);

					// The timestamp query makes every bind request a new URL, which keeps
					// Picasso's URL-keyed cache from reusing an older head image.
					Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.id)+"?ramdom="+System.currentTimeMillis()).
							error(R.drawable.my_head).placeholder(R.drawable.my_head).into(headImage);
					break;
				default:
					break;
			}

			// Only rows with a non-blank detailId open the detail list, which receives the row's
			// id, the current range and storeid.
			if(hadDetail && !StringUtil.isBlank(vo.detailId)){
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StaffStatsDetailActivity.this, StatsDetailListActivity.class);
						intent.putExtra("id", vo.id);
						intent.putExtra("detailId", vo.detailId);
						intent.putExtra("startStr", startStr);
						intent.putExtra("endStr", endStr);
						intent.putExtra("store", storeid);
						startActivity(intent);
					}
				});
			}else{
				// convertView is recycled, so a listener left from a previous row must be cleared
				// here.
				convertView.setOnClickListener(null);
			}
		 	return convertView;
		}
	}
	/**
	 * Passes each touch event to the header's HorizontalScrollView and returns false, so the
	 * touched view still handles the event itself.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			try {
				HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
						.findViewById(R.id.horizontalScrollView1);
				headSrcrollView.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Adds one tab_item per child entry with weight 1, so the tabs share the row width.
	 */
	private void addTabView(){
		for(int i=0;i<infoVO.child.size();i++){
			View view = getLayoutInflater().inflate(R.layout.tab_item,null,false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(320, ViewGroup.LayoutParams.MATCH_PARENT,1);
			mLinearLayout.addView(view,params);
			setTab(view,i);
		}

	}

	/**
	 * i is captured per tab so each click calls changeTab with its own index; appending here keeps
	 * texts and lines aligned with the children.
	 */
	private void setTab(View view,final int i){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(i);
			}
		});
		TextView tabText = (TextView) view.findViewById(R.id.id_tab_text);
		tabText.setText(infoVO.child.get(i).title);
		View lineView = view.findViewById(R.id.id_tab_line);

		texts.add(tabText);
		lines.add(lineView);
	}

	/**
	 * Greys every tab and hides every underline, then highlights tab i; i must be a valid child
	 * index.
	 */
	private void changeTab(int i){
		for(TextView text : texts){
			text.setTextColor(getResources().getColor(R.color.text_grey_color));
		}

		for(View view : lines){
			view.setVisibility(View.INVISIBLE);
		}

		texts.get(i).setTextColor(getResources().getColor(R.color.state));
		lines.get(i).setVisibility(View.VISIBLE);

		// The child supplies the config id and whether rows open a detail list (child type 3
		// only).
		id = infoVO.child.get(i).id;
		if(infoVO.child.get(i).type == 3){
			hadDetail = true;
		}else{
			hadDetail = false;
		}

		// The header and detailList are rebuilt from the child's col; e.g. "A:x;B:y;C:z" gives
		// headers 排名, A, B, C and detailList [A, B, C].
		mHead2.removeAllViews();
		col = infoVO.child.get(i).col;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(350,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		TextView title2 = new TextView(this);
		title2.setGravity(Gravity.CENTER);
		title2.setText("排名");
		title2.setTextColor(Color.BLACK);
		mHead2.addView(title2, params);
		String[] title = col.split(";");
		detailList.clear();
		for (int j=0;j<title.length;j++) {
			String[] titleDetail = title[j].split(":");
			TextView title1 = new TextView(this);
			title1.setGravity(Gravity.CENTER);
			mHead2.addView(title1, params);
			title1.setText(titleDetail[0]);
			title1.setTextColor(Color.BLACK);
			detailList.add(titleDetail[0]);
			col = null;
		}

		// Reloads the list for the new tab with the current range and store.
		getstatsListTask();
	}


	/**
	 * Formats the Date range into the request strings; type 4 reloads evaluations and every other
	 * type reloads statistics.
	 */
	private void setDate(){
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();

		if(infoVO.type == 4) {
			getevalueListTask();
		}else {
			getstatsListTask();
		}
	}
	//前一时间段
	private void setBeforeDate(){
		// Steps back one unit of the current type, always counting from startDate.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);

		switch(type){
			case 0:
				calendar.add(Calendar.DATE,-1);
				startDate = calendar.getTime();
				endDate = calendar.getTime();
				dateText.setText(DateFormat.format("yyyy年MM月dd日",startDate));
				break;
			case 1:
				// Week: goes back seven days, moves to the Sunday of that calendar week, and ends
				// six days later.
				calendar.add(Calendar.DATE,-7);
				calendar.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
				startDate = calendar.getTime();
				calendar.add(Calendar.DATE,6);
				endDate = calendar.getTime();
				dateText.setText(DateFormat.format("MM月dd日",startDate)+"-"+DateFormat.format("MM月dd日",endDate));
				break;
			case 2:
				// Month: a start on day 1 of month M moves to day 1 of M-1, and the end is the day
				// before the old start, the last day of M-1.
				calendar.add(Calendar.MONTH, -1);
				startDate = calendar.getTime();
				calendar.add(Calendar.MONTH, 1);
				calendar.add(Calendar.DAY_OF_MONTH,-1);
				endDate = calendar.getTime();
				dateText.setText(DateFormat.format("yyyy年MM月",startDate));
				break;
			case 3:
				// Quarter: the start moves back three months and the end is the day before the old
				// start; the label uses the end month, e.g. month index 5 gives 5/3+1 = quarter 2.
				calendar.add(Calendar.MONTH, -3);
				startDate = calendar.getTime();
				calendar.add(Calendar.MONTH, 3);
				calendar.add(Calendar.DAY_OF_MONTH,-1);
				endDate = calendar.getTime();
				dateText.setText(DateFormat.format("yyyy年第",endDate) + String.valueOf(calendar.get(Calendar.MONTH)
						/ 3 + 1) + "季度");
				break;
			case 4:
				// Year: goes back one year, moves to day 1 of it, and ends on the last day of that
				// year.
				calendar.add(Calendar.YEAR, -1);
				calendar.set(Calendar.DAY_OF_YEAR,1);
				startDate = calendar.getTime();
				calendar.add(Calendar.YEAR, 1);
				calendar.add(Calendar.DAY_OF_YEAR,-1);
				endDate = calendar.getTime();
				dateText.setText(DateFormat.format("yyyy年",startDate));
				break;
			default:break;
		}
		setDate();
	}
	//后一时间段
	private void setAfterDate(){
		// Steps forward one unit; the new end is one unit after the new start, minus a day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		switch(type){
			case 0:
				calendar.add(Calendar.DATE,1);
				startDate = calendar.getTime();
				endDate = calendar.getTime();
				dateText.setText(DateFormat.format("yyyy年MM月dd日",startDate));
				break;
			case 1:
				calendar.add(Calendar.DATE,7);
				calendar.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
				startDate = calendar.getTime();
				calendar.add(Calendar.DATE,6);
				endDate = calendar.getTime();
				dateText.setText(DateFormat.format("MM月dd日",startDate)+"-"+DateFormat.format("MM月dd日",endDate));
				break;
			case 2:
				// Month: a start on day 1 of M moves to day 1 of M+1, and the end becomes the last
				// day of M+1.
				calendar.add(Calendar.MONTH, 1);
				startDate = calendar.getTime();
				calendar.add(Calendar.MONTH, 1);
				calendar.add(Calendar.DAY_OF_MONTH,-1);
				endDate = calendar.getTime();
				dateText.setText(DateFormat.format("yyyy年MM月",startDate));
				break;
			case 3:
				// Quarter: the start moves three months forward and the end is three months later,
				// minus a day; e.g. an end in month index 8 is labelled 8/3+1 = quarter 3.
				calendar.add(Calendar.MONTH, 3);
				startDate = calendar.getTime();
				calendar.add(Calendar.MONTH, 3);
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				endDate = calendar.getTime();
				dateText.setText(DateFormat.format("yyyy年第",endDate) + String.valueOf(calendar
						.get(Calendar.MONTH) / 3 + 1) + "季度");
				break;
			case 4:
				calendar.add(Calendar.YEAR, 1);
				calendar.set(Calendar.DAY_OF_YEAR,1);
				startDate = calendar.getTime();
				calendar.add(Calendar.YEAR, 1);
				calendar.add(Calendar.DAY_OF_YEAR,-1);
				endDate = calendar.getTime();
				dateText.setText(DateFormat.format("yyyy年",startDate));
				break;
			default:break;
		}
		setDate();
	}


	/**
	 * Quick picks 0 to 4 rebuild the range around todayDate, not around the range currently shown.
	 */
	private void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this, 3).setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(todayDate);
				switch(item){
					case 0:
						startDate = todayDate;
						endDate = todayDate;
						dateText.setText(DateFormat.format("yyyy年MM月dd日",startDate));
						break;
					case 1:
						// Week: moves to the Sunday of today's calendar week, with the end six
						// days later.
						calendar.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
						startDate = calendar.getTime();
						calendar.add(Calendar.DATE,6);
						endDate = calendar.getTime();
						dateText.setText(DateFormat.format("MM月dd日",startDate)+"-"+DateFormat.format("MM月dd日",endDate));
						break;
					case 2:
						// Month: from day 1 of this month to the day before day 1 of the next.
						calendar.set(Calendar.DAY_OF_MONTH,1);
						startDate = calendar.getTime();
						calendar.add(Calendar.MONTH, 1);
						calendar.add(Calendar.DAY_OF_MONTH, -1);
						endDate = calendar.getTime();
						dateText.setText(DateFormat.format("yyyy年MM月",startDate));
						break;
					case 3:
						calendar.set(Calendar.DAY_OF_MONTH,1);
						// Quarter: snaps to the first month of today's quarter, e.g. month 8 sets
						// index 6, so the range runs from day 1 of index 6 to the last day of
						// index 8.
						int currentMonth = calendar.get(Calendar.MONTH)+1;
						if(currentMonth >=1 && currentMonth <=3){
							calendar.set(Calendar.MONTH,0);
						}else if(currentMonth >=4 && currentMonth <=6){
							calendar.set(Calendar.MONTH,3);
						}else if(currentMonth >=7 && currentMonth <=9){
							calendar.set(Calendar.MONTH,6);
						}else if(currentMonth >=10 && currentMonth <=12){
							calendar.set(Calendar.MONTH,9);
						}
						startDate = calendar.getTime();
						calendar.add(Calendar.MONTH, 3);
						calendar.add(Calendar.DAY_OF_MONTH, -1);
						endDate = calendar.getTime();
						dateText.setText(DateFormat.format("yyyy年第",endDate) + String.valueOf(calendar
								.get(Calendar.MONTH) / 3 + 1) + "季度");
						break;
					case 4:
						// Year: from day 1 of this year to the day before day 1 of next year.
						calendar.set(Calendar.DAY_OF_YEAR,1);
						startDate = calendar.getTime();
						calendar.add(Calendar.YEAR, 1);
						calendar.add(Calendar.DAY_OF_YEAR,-1);
						endDate = calendar.getTime();
						dateText.setText(DateFormat.format("yyyy年",startDate));
						break;
					case 5:
						showDateWindow();
						break;
					default:break;
				}
				// Only quick picks set type, relabel and show the step buttons, and reload; the
				// custom item leaves that to the date window callback.
				if(item != 5){
					type = item;
					beforeText.setText("前一"+types[item]);
					afterText.setText("后一"+types[item]); beforeText.setVisibility(View.VISIBLE);
					afterText.setVisibility(View.VISIBLE);
					setDate();
				}
			}
		}).create();
		imageDialog.show();
	}

	//弹出自定义日期窗口
	private void showDateWindow() {
		// The window is built once and reused; its callback hides the step buttons, since a custom
		// range has no unit to step by.
		if(dateWindow ==null){
			dateWindow = new BillDateWindow(this);
			dateWindow.setWindowTitle("自定义日期");
			dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
				@Override
				public void onClick(String startDate, String endDate) {
					beforeText.setVisibility(View.GONE);
					afterText.setVisibility(View.GONE);
					// Writes the returned strings straight into the request fields; startDate and
					// endDate are left unchanged.
					startStr = startDate;
					endStr = endDate;
					dateText.setText(startDate+"至"+endDate);
					// Picks the request by report title: "顾客评价" reloads evaluations, and any other
					// title reloads statistics.
					if(!infoVO.title.equals("顾客评价")) {
						getstatsListTask();
					}else{
						getevalueListTask();
					}
				}
			});
		}
		dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

	}
}
