/*
 * Shows a ranked statistics table for one report configuration, with optional tabs, a date-period
 * filter and, for master accounts, a store filter. `init` reads a `StatsInfoVO` from the intent
 * and records which configuration, store and date range to query. Every filter change first
 * updates the shared fields `id`, `storeid`, `startStr` and `endStr`, then calls
 * `getstatsListTask`. That method posts these fields to the server and refills `mList`, which
 * `MyAdapter` draws as rows. Each row has its own horizontal scroll view that follows the header's
 * scroll view, and touches on the list and header are forwarded to the header scroller.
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.MyHScrollView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.BillDateWindow;
import com.syvaren.view.window.StoreListWindow;
import com.syvaren.vo.stats.StatsDetailInfoVO;
import com.syvaren.vo.stats.StatsInfoVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state is kept in instance fields that the click handlers, the network callback and the
 * adapter all read. Any change to the range, store or configuration must update these fields
 * before `getstatsListTask` runs, because the request is built from them.
 */
public class StatsDetailActivity extends BaseActivity {
	private LinearLayout mLinearLayout;
	private ListView mListView;
	private LinearLayout mHead;
	private LinearLayout mHead2;
	private MyAdapter mAdapter;
	private TextView storeText;
	private StoreListWindow mWindow = null;
	private List<StoreInfoVO> storeList;
	private BillDateWindow dateWindow = null;
	private StatsInfoVO infoVO = null;
	/**
	 * `texts` and `lines` are parallel lists with one entry per tab, filled in order by `setTab`.
	 * `changeTab` indexes both with the same tab number.
	 */
	private List<TextView> texts = new ArrayList<TextView>();
	private List<View> lines = new ArrayList<View>();
	private TextView dateText, beforeText, afterText;
	private Date startDate, endDate, todayDate;
	private String startStr;
	private String endStr;
	/**
	 * Labels for the period chooser dialog. Indexes 0 to 4 match the `type` values handled by the
	 * previous and next buttons, and index 5 opens the custom range window instead.
	 */
	private String[] typeNames = new String[] { "当天", "当周", "当月", "当季", "当年", "自定义" };
	/**
	 * Unit words joined into the previous and next button labels, indexed by `type`; only indexes
	 * 0 to 4 exist.
	 */
	private String[] types = new String[] { "天", "周", "月", "季", "年"};
	/**
	 * Current period kind, from 0 (day) to 4 (year). `setBeforeDate` and `setAfterDate` switch on
	 * it; it starts at day to match the range that `initDate` sets up.
	 */
	private int type = 0;
	/**
	 * The same list instance is handed to the adapter, so the network callback clears and refills
	 * it in place rather than replacing it.
	 */
	private List<StatsDetailInfoVO> mList = new ArrayList<StatsDetailInfoVO>();
	private String col;
	/**
	 * Decides whether rows open the drill-down screen. Type 3 sets it to true, type 1 sets it to
	 * false, and type 2 takes it from the selected child in `changeTab`.
	 */
	private boolean hadDetail = false;
	/*************** 加载框 ************/
	public WaitDialog loading = null;
	/**
	 * `id` is the configuration id sent as `configId`. `storeid` is sent as the store filter;
	 * master accounts start with an empty string, labelled as all stores.
	 */
	private String id, storeid;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_stats_detail_new;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		findViewById(R.id.navBack).setOnClickListener(this);
		// Everything below depends on this extra. When it is missing, no views are bound and no
		// query is made, so the screen stays empty apart from the back button.
		infoVO = (StatsInfoVO) getIntent().getSerializableExtra("stats");
		if (null != infoVO) {
			((TextView) findViewById(R.id.head_title)).setText(infoVO.title);
			mLinearLayout = (LinearLayout) findViewById(R.id.id_stats_layout);
			mListView = (ListView) findViewById(R.id.id_stats_listView);
			mAdapter = new MyAdapter(StatsDetailActivity.this, mList);
			mListView.setAdapter(mAdapter);
			storeText = (TextView) findViewById(R.id.id_performance_store);
			mHead = (LinearLayout) findViewById(R.id.head);
			mHead2 = (LinearLayout) mHead.findViewById(R.id.id_stats_head);
			SPApplication app = AppContext.getContext();
			// Master accounts get the store picker in the title bar and their user's store list.
			// Other accounts are fixed to their own store id, and the store label is hidden.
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
				storeText.setText("全部门店");
			} else {
				storeid = app.getUserVO().storeid;
				storeText.setVisibility(View.GONE);
			}
			 // Must run before the switch below, since the queries started there read `startStr`
			 // and `endStr`.
			 initDate();
			// Type 1 and type 3 query `infoVO.id` directly with the tab strip hidden; they differ
			// only in whether rows can be tapped for detail. Type 2 builds one tab per child and
			// selects the first one, which sets `id` and runs the first query.
			switch (infoVO.type) {
			case 1:
				hadDetail = false;
				mLinearLayout.setVisibility(View.GONE);
				id = infoVO.id;
				getstatsListTask();
				break;
			case 2:
				addTabView();
				changeTab(0);
				break;
			case 3:
				hadDetail = true;
				mLinearLayout.setVisibility(View.GONE);
				id = infoVO.id;
				getstatsListTask();
				break;
			default:
				break;
			}
			mHead.setFocusable(true);
			mHead.setClickable(true);
			// The same listener is attached to the header and the list, so drags on either one
			// reach the header scroll view.
			mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
			mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
			// 表头添加
			if(infoVO.col!=null){
				// The rank column is 250 wide and each data column 350. `MyAdapter` uses the same
				// widths, so header cells line up with row cells.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.MATCH_PARENT,1f);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(350, LinearLayout.LayoutParams.MATCH_PARENT,1f);	
				TextView title2 = new TextView(this);
				title2.setGravity(Gravity.CENTER);
				title2.setText("排名");
				title2.setTextColor(Color.BLACK);
				mHead2.addView(title2, params1);
				// `col` holds entries separated by semicolons, and only the text before the first
				// colon of each entry is shown. For example, "Name:x;Sales:y" gives header cells
				// "排名", "Name", "Sales".
				String[] title = infoVO.col.split(";");
				for (int i = 0; i < title.length; i++) {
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

	/**
	 * Sets up the date bar with today as both start and end. The display text uses the Chinese
	 * year-month-day pattern, while `startStr` and `endStr` use yyyy-MM-dd for the request.
	 */
	private void initDate() {
		findViewById(R.id.id_performance_date).setOnClickListener(this);
		beforeText = (TextView) findViewById(R.id.id_performance_before);
		afterText = (TextView) findViewById(R.id.id_performance_after);
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.id_performance_date);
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
			this.finish();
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

	/**
	 * 显示门店选择窗口
	 */
	private void showWindow() {
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList, null);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {

				@Override
				public void onClick(String store, String storeName) {
					storeid = store;
					storeText.setText(storeName);
					getstatsListTask();
				}
			});
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * @Description: 查询统计明细列表
	 */
	private void getstatsListTask() {
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("configId", id);
		params.put("startDate", startStr);
		params.put("endDate", endStr);
		params.put("storeid", storeid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STATS_DETAIL, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(StatsDetailActivity.this, loading);
				TypeToken<List<StatsDetailInfoVO>> typeToken = new TypeToken<List<StatsDetailInfoVO>>() {
				};
				List<StatsDetailInfoVO> list = new Gson().fromJson(result, typeToken.getType());
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(StatsDetailActivity.this, loading);
			}
		});
	}

	/**
	 * Adds one tab view per child configuration, each taking an equal share of the strip with a
	 * base width of 320. `setTab` records the tab's text and underline in list order.
	 */
	private void addTabView() {
		for (int i = 0; i < infoVO.child.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.tab_item, null, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(320, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			mLinearLayout.addView(view, params);
			setTab(view, i);
		}
	}

	/**
	 * `i` is captured so that tapping a tab selects the child at the same position in
	 * `infoVO.child`, `texts` and `lines`.
	 */
	private void setTab(View view, final int i) {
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
	 * Greys every tab and hides every underline, then highlights tab `i`. It takes the child's id
	 * and detail flag, rebuilds the header from the child's `col` string in the same way as
	 * `init`, and queries again. `i` must be a valid index into the tab lists.
	 */
	private void changeTab(int i) {
		for (TextView text : texts) {
			text.setTextColor(getResources().getColor(R.color.text_grey_color));
		}
		for (View view : lines) {
			view.setVisibility(View.INVISIBLE);
		}
		texts.get(i).setTextColor(getResources().getColor(R.color.state));
		lines.get(i).setVisibility(View.VISIBLE);
		id = infoVO.child.get(i).id;
		if (infoVO.child.get(i).type == 3) {
			hadDetail = true;
		} else {
			hadDetail = false;
		}
		// 表头添加
		mHead2.removeAllViews();
		col = infoVO.child.get(i).col;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(350, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

		TextView title2 = new TextView(this);
		title2.setGravity(Gravity.CENTER);
		title2.setText("排名");
		title2.setTextColor(Color.BLACK);
		mHead2.addView(title2, params1);
		String[] title = col.split(";");
		for (int j = 0; j < title.length; j++) {
			String[] titleDetail = title[j].split(":");
			TextView title1 = new TextView(this);
			title1.setGravity(Gravity.CENTER);
			mHead2.addView(title1, params);
			title1.setText(titleDetail[0]);
			title1.setTextColor(Color.BLACK);
			col = null;
		}
		getstatsListTask();
	}

	/**
	 * Turns the current Date range into the request strings and queries again. Both step buttons
	 * and the preset chooser finish through here.
	 */
	private void setDate() {
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
		getstatsListTask();
	}

	/**
	 * Moves the range back one period from `startDate`, according to `type`. Month, quarter and
	 * year steps assume the start is already aligned to a period boundary, as the chooser sets it.
	 */
	private void setBeforeDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		switch (type) {
		case 0:
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			startDate = calendar.getTime();
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			calendar.add(Calendar.DAY_OF_MONTH, -7);
			// Moving back seven days and then setting DAY_OF_WEEK to Sunday snaps
			// to the start of the previous week, so the range is always Sunday through the
			// following Saturday.
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			startDate = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 6);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
					+ DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			// A start on the 1st moves back one month. The end is then one month later minus one
			// day, which is the last day of the new start month.
			calendar.add(Calendar.MONTH, -1);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			calendar.add(Calendar.MONTH, -3);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 3);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format(
					"yyyy年第", endDate) + String.valueOf((calendar.get(Calendar.MONTH)) / 3 + 1) + "季度");
			break;
		case 4:
			calendar.add(Calendar.YEAR, -1);//一年
			// After going back one year, the start snaps to January 1st, and the end becomes the
			// day before the next January 1st.
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;

		default:
			break;
		}
		setDate();
	}

	/**
	 * Mirror of `setBeforeDate` that moves forward one period. It has the same alignment
	 * assumptions and builds the same labels.
	 */
	private void setAfterDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		switch (type) {
		case 0:
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			startDate = calendar.getTime();
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			calendar.add(Calendar.DAY_OF_MONTH, 7);
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			startDate = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 6);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
					+ DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			calendar.add(Calendar.MONTH, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			// For a start on the 1st of April, this gives the 1st of July to the 30th of
			// September.
			calendar.add(Calendar.MONTH, 3);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 3);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format(
					"yyyy年第", endDate) + String.valueOf((calendar.get(Calendar.MONTH)) / 3 + 1) + "季度");
			break;
		case 4:
			calendar.add(Calendar.YEAR, 1);//一年
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;

		default:
			break;
		}
		setDate();
	}

	/**
	 * Each preset is computed from `todayDate`, not from the current range, so picking one always
	 * resets to the period containing today. The custom option only opens the range window and
	 * leaves `type` and the step buttons alone.
	 */
	private void imageChooseItem(CharSequence[] items) {

		AlertDialog imageDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(todayDate);
				switch (item) {
				case 0:
					startDate = todayDate;
					endDate = todayDate;
					dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
					break;
				case 1:
					// Setting `DAY_OF_WEEK` keeps the calendar inside the week containing today,
					// and adding six days gives that week's last day.
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					startDate = calendar.getTime();
					calendar.add(Calendar.DAY_OF_MONTH, 6);
					endDate = calendar.getTime();
					dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
							+ DateFormat.format("MM月dd日", endDate));
					break;
				case 2:
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					startDate = calendar.getTime();
					calendar.add(Calendar.MONTH, 1);
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					endDate = calendar.getTime();
					dateText.setText(DateFormat.format("yyyy年MM月", startDate));
					break;
				case 3:
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					// `currentMonth` is 1-based. Each quarter maps to its zero-based first month:
					// for example, 5 (May) sets month 3 (April), and the end becomes the 30th of
					// June.
					int currentMonth = calendar.get(Calendar.MONTH) + 1;
				            if (currentMonth >= 1 && currentMonth <= 3)
				              calendar.set(Calendar.MONTH, 0);
				            else if (currentMonth >= 4 && currentMonth <= 6)
				              calendar.set(Calendar.MONTH, 3);
				            else if (currentMonth >= 7 && currentMonth <= 9)
				              calendar.set(Calendar.MONTH, 6);
				            else if (currentMonth >= 10 && currentMonth <= 12)
				              calendar.set(Calendar.MONTH, 9);
				            startDate = calendar.getTime();
				            calendar.add(Calendar.MONTH, 3);
				            calendar.add(Calendar.DAY_OF_MONTH, -1);
				            endDate = calendar.getTime();
					dateText.setText(DateFormat.format(
							"yyyy年第", endDate)  + String.valueOf((calendar.get(Calendar.MONTH)) / 3 + 1) + "季度");
					break;
				case 4:
					calendar.set(Calendar.DAY_OF_YEAR, 1);
					startDate = calendar.getTime();
					calendar.add(Calendar.YEAR, 1);
					calendar.add(Calendar.DAY_OF_YEAR, -1);
					endDate = calendar.getTime();
					dateText.setText(DateFormat.format("yyyy年", startDate));
					break;
				case 5:
					showDateWindow();
					break;
				default:
					break;
				}
				// Only presets 0 to 4 change `type`, relabel the step buttons, show them and
				// query. For the custom option, the query happens later from the date window's
				// listener.
				if (item != 5) {
					type = item;
					beforeText.setText("前一" + types[item]);
					afterText.setText("后一" + types[item]);
					beforeText.setVisibility(View.VISIBLE);
					afterText.setVisibility(View.VISIBLE);
					setDate();
				}
			}

		}).create();
		imageDialog.show();
	}

	/**
	 * Creates the custom range window on first use. Its listener receives the range as ready-made
	 * strings and writes them straight into `startStr` and `endStr`, so the Date fields keep their
	 * earlier values. The step buttons are hidden because stepping works from those Date fields.
	 */
	private void showDateWindow() {
		if (dateWindow == null) {
			dateWindow = new BillDateWindow(this);
			dateWindow.setWindowTitle("自定义日期");
			dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
				@Override
				public void onClick(String startDate, String endDate) {
					beforeText.setVisibility(View.GONE);
					afterText.setVisibility(View.GONE);
					startStr = startDate;
					endStr = endDate;
					dateText.setText(startDate + "至" + endDate);
					getstatsListTask();
				}
			});
		}
		dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * Binds one `StatsDetailInfoVO` per row. `getItemView` uses the outer class's `hadDetail`,
	 * `mHead`, `storeid` and date strings, so rows always reflect the current filter.
	 */
	private class MyAdapter extends SimpleBaseAdapter<StatsDetailInfoVO> {

		public MyAdapter(Context context, List<StatsDetailInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_stats_detail_new;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final StatsDetailInfoVO vo = getItem(position);
			MyHScrollView scrollView1 = (MyHScrollView) holder.getView(R.id.listHorizontalScrol);
			LinearLayout mDetail = (LinearLayout) holder.getView(R.id.detail);
			// Row views are recycled, so the old cells are removed before this item's cells are
			// added.
			mDetail.removeAllViews();
			TextView numText = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(350, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(350, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			TextView name = new TextView(context);
			TextView accountno = new TextView(context);
			TextView type = new TextView(context);
			TextView value = new TextView(context);
			TextView qn = new TextView(context);
			TextView sumqn = new TextView(context);
			TextView per = new TextView(context);
			TextView status = new TextView(context);
			TextView quantum = new TextView(context);
			numText.setGravity(Gravity.CENTER);
			name.setGravity(Gravity.CENTER);
			accountno.setGravity(Gravity.CENTER);
			type.setGravity(Gravity.CENTER);
			value.setGravity(Gravity.CENTER);
			qn.setGravity(Gravity.CENTER);
			sumqn.setGravity(Gravity.CENTER);
			per.setGravity(Gravity.CENTER);
			status.setGravity(Gravity.CENTER);
			quantum.setGravity(Gravity.CENTER);
			// The rank is the list position plus one, so the first row shows 1. It relies on the
			// server's ordering.
			numText.setText("" + (position + 1));
			name.setText(vo.name);
			accountno.setText(vo.accountno);
			type.setText(vo.type);
			value.setText(String.valueOf(vo.value));
			qn.setText(String.valueOf(vo.qn));
			sumqn.setText(String.valueOf(vo.sumqn));
			per.setText(vo.per);
			status.setText(vo.status);
			quantum.setText(vo.quantum);
			mDetail.addView(numText, params1);
			// A column is shown only when its text is not empty, so rows show only the fields the
			// server filled in. Row cells are expected to line up with the header built from
			// `col`.
			if (!accountno.getText().equals("")) {
				mDetail.addView(accountno, params2);
			}
			mDetail.addView(name, params2);
			if (!type.getText().equals("")) {
				mDetail.addView(type, params2);
			}
			if (!value.getText().equals("")) {
				mDetail.addView(value, params2);
			}
			// Besides empty text, `qn` and `sumqn` are also skipped when their text is "-1.0".
			if (!qn.getText().equals("")&&!qn.getText().equals("-1.0")) {
				mDetail.addView(qn, params);
			}
			if (!sumqn.getText().equals("")&&!sumqn.getText().equals("-1.0")) {
				mDetail.addView(sumqn, params2);
			}
			if (!per.getText().equals("")) {
				mDetail.addView(per, params);
			}
			if (!status.getText().equals("")) {
				mDetail.addView(status, params);
			}
			if (!quantum.getText().equals("")) {
				mDetail.addView(quantum, params);
			}
			// Rows open the detail list only when the current configuration allows detail and the
			// item has a non-blank `detailId`. The current range and store are passed along so the
			// detail screen matches this view.
			if (hadDetail && !StringUtil.isBlank(vo.detailId)) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StatsDetailActivity.this, StatsDetailListActivity.class);
						intent.putExtra("id", vo.id);
						intent.putExtra("detailId", vo.detailId);
						intent.putExtra("startStr", startStr);
						intent.putExtra("endStr", endStr);
						intent.putExtra("store", storeid);
						startActivity(intent);
					}
				});
			} else {
				// The listener is cleared because `convertView` may be a recycled row that still
				// holds an earlier item's click handler.
				convertView.setOnClickListener(null);
			}

			// Each row's scroll view registers once with the header scroll view, so
			// scrolling the header moves every visible row horizontally in step.
			if (scrollView1.getTag(R.id.listHorizontalScrol) == null) {
				MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
				headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
				scrollView1.setTag(R.id.listHorizontalScrol, Boolean.TRUE);
			}
			return convertView;
		}

		/**
		 * Mirrors the header's scroll offset onto one row's scroll view through `smoothScrollTo`.
		 */
		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}

	}

	/**
	 * Passes each touch to the header's horizontal scroll view and returns false, so the touched
	 * view still gets the event too. Any `IllegalArgumentException` thrown by the header is
	 * printed, and the event is not stopped.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			try {
				HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
				headSrcrollView.onTouchEvent(arg1);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

}
