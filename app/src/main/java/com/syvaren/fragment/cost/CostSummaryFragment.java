/*
 * Shows an income and expense summary for a date range and, for master users, a chosen store. A
 * period type (day, week, month, quarter, year or custom) is picked from a dialog, and the before
 * and after buttons step the range. Each change writes the shared startDate and endDate fields,
 * and setDate() turns them into startStr and endStr. A query is then posted after a delay. The
 * JSON reply is parsed and split into income and expense lists, and each list gets a footer total.
 * The custom window is the one exception: it sets startStr and endStr directly and hides the step
 * buttons.
 */
package com.syvaren.fragment.cost;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.NoScrollListView;
import com.syvaren.view.window.BillDateWindow;
import com.syvaren.vo.cost.CostSummaryInfoVO;
import com.syvaren.vo.cost.SummaryInfoVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One click handler serves four views: the two step buttons, the period label and the store label.
 */
public class CostSummaryFragment extends Fragment implements View.OnClickListener {
	
	private View mView ;
	private TextView storeText ;
	
	private SwipeRefreshLayout refreshLayout ;
	private TextView beforeText ;
	private TextView afterText ;
	private TextView dateText ;
	private TextView amountText ;
	private NoScrollListView inListView ;
	private NoScrollListView outListView ;
	private MyAdapter inAdapter ;
	private MyAdapter outAdapter ;
	
	/**
	 * Starts as an empty string, the same value the synthetic first store entry carries, and is
	 * sent unchanged in every query; non-master users never change it.
	 */
	private String storeid = "" ;
	private BillDateWindow dateWindow = null ;
	/**
	 * The index chosen in imageChooseItem() picks a case: 0 to 4 compute a range, and 5 opens the
	 * custom window. types has only five entries and is indexed only for items 0 to 4.
	 */
	private String[] typeNames = new String[]{"当天","当周","当月","当季","当年","自定义"} ;
	private String[] types = new String[]{"天","周","月","季","年"} ;
	
	/**
	 * This is the period kind, 0 to 4, that setBeforeDate() and setAfterDate() step by. It starts
	 * at 0 (day), and choosing the custom item leaves it unchanged.
	 */
	private int type = 0 ;
	
	/**
	 * Captured once in init(); the period dialog always computes its ranges from this value, not
	 * from startDate.
	 */
	private Date todayDate ;
	private Date startDate ;
	private Date endDate ;
	
	/**
	 * List footers that show the per-list totals written by updateView().
	 */
	private TextView textView1,textView2 ;
	
	/**
	 * Filled only for master users who have at least one store; if the user's store list is empty,
	 * this stays empty and the store dialog has no rows.
	 */
	private List<StoreInfoVO> storeInfoVOs = new ArrayList<StoreInfoVO>() ;
	
	private List<SummaryInfoVO> inList = new ArrayList<SummaryInfoVO>() ;
	private List<SummaryInfoVO> outList = new ArrayList<SummaryInfoVO>() ;
	private double inamount ;
	
	private double outamount ;
	
	/**
	 * These are the strings actually sent to the server. setDate() derives them from the Date
	 * fields, except in the custom window, which writes them itself.
	 */
	private String startStr ;
	private String endStr ;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_cost_summary, container, false) ;
		init() ;
		return mView;
	}

	private void init() {
		
		storeText = (TextView) mView.findViewById(R.id.id_cost_summary_store) ;
		storeText.setVisibility(View.GONE);
		// The store selector is shown only to master users, and it starts on the "全部" entry.
		if (AppUtil.isMaster()) {
			storeText.setVisibility(View.VISIBLE);
			if (AppContext.getContext().getUserVO().storeList.size() > 0) {
				storeid = "" ;
				storeText.setText("全部") ;
				StoreInfoVO storeInfoVO = new StoreInfoVO() ;
				storeInfoVO.storename = "全部" ;
				storeInfoVO.storeid = "" ;
				storeInfoVOs.add(storeInfoVO) ;
				storeInfoVOs.addAll(AppContext.getContext().getUserVO().storeList) ;
			} 
		} else {
			storeText.setVisibility(View.GONE);
		}
		
		// The listener is set even when the label is GONE; a GONE view gets no clicks, so only
		// master users can open the store dialog.
		storeText.setOnClickListener(this);
		
		refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.id_cost_summary_refresh) ;
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
		
		// A pull-to-refresh reuses the current range and store and waits 1.5 s before querying.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Both totals are reset before the delayed query, and updateView() resets them
				// again before summing.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						inamount = 0 ;
						outamount = 0 ;
						queryCostSummaryTask();
					}
				}, 1500);
			}
		});
		
		beforeText = (TextView) mView.findViewById(R.id.id_cost_summary_before) ;
		afterText = (TextView) mView.findViewById(R.id.id_cost_summary_after) ;
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);
		
		dateText = (TextView) mView.findViewById(R.id.id_cost_summary_date) ;
		dateText.setOnClickListener(this);
		// Today's date starts as both ends of the range, matching type 0, so the first load covers
		// a single day.
		Calendar calendar = Calendar.getInstance() ;
		calendar.setTimeInMillis(System.currentTimeMillis());
		todayDate = calendar.getTime() ;
		startDate = todayDate ;
		endDate = todayDate ;
		dateText.setText(DateFormat.format("yyyy年MM月dd日",todayDate).toString());
		
		amountText = (TextView) mView.findViewById(R.id.id_cost_summary_amount_text) ;
		inListView = (NoScrollListView) mView.findViewById(R.id.id_cost_summary_in_listView) ;
		outListView = (NoScrollListView) mView.findViewById(R.id.id_cost_summary_out_listView) ;
		
		inAdapter = new MyAdapter(getActivity(), inList) ;
		outAdapter = new MyAdapter(getActivity(), outList) ;
		
		textView1 = new TextView(getActivity()) ;
		textView2 = new TextView(getActivity()) ;
		
		// Each list gets its footer once here; later updates change only the footer text and the
		// adapter data.
		inListView.addFooterView(textView1) ;
		inListView.setAdapter(inAdapter) ;
		outListView.addFooterView(textView2) ;
		outListView.setAdapter(outAdapter) ;
		
		// Starts the first load, with the spinner shown and the 1.5 s delay.
		setDate() ;
	}
	
	/**
	 * Turns the current Date range into the yyyy-MM-dd strings sent with the query. It then shows
	 * the spinner and runs the query after 1.5 s. The totals are zeroed here, and updateView()
	 * zeroes them again before summing.
	 */
	private void setDate () {
		startStr = DateFormat.format("yyyy-MM-dd",startDate).toString() ;
		endStr = DateFormat.format("yyyy-MM-dd",endDate).toString() ;
		refreshLayout.setRefreshing(true);
		inamount = 0 ;
		outamount = 0 ;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				queryCostSummaryTask();
			}
		}, 1500);
	}
	
	
	private void storewindow () {
		// A snapshot of the store list, so the index passed to the click listener maps to the rows
		// the dialog was built with.
		final List<StoreInfoVO> storeList = new ArrayList<StoreInfoVO>() ;
		storeList.addAll(storeInfoVOs) ;
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setAdapter(new SimpleBaseAdapter<StoreInfoVO>(getActivity(), storeList) {
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				StoreInfoVO vo = getItem(position) ;
				TextView nameText = (TextView) holder.getView(android.R.id.text1) ;
				nameText.setText(vo.storename);
				return convertView;
			}
			
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen store replaces storeid, and the reload starts at once, with no
				// spinner or delay.
				storeid = storeList.get( which).storeid ;
				storeText.setText("" + storeList.get( which).storename);
				refreshList() ;
			}
		}).create() ;
		dialog.show() ;
	}
	
	/**
	 * Reloads right away with the current range and store, skipping the delay and the spinner. The
	 * totals are reset first, as in setDate().
	 */
	public void refreshList () {
		inamount = 0 ;
		outamount = 0 ;
		queryCostSummaryTask();
	} 
	
	/**
	 * Binds each SummaryInfoVO as its name and its value formatted to two decimals; a value of 3.5
	 * shows as "¥ 3.50".
	 */
	private class MyAdapter extends SimpleBaseAdapter<SummaryInfoVO> {
		
		public MyAdapter(Context context, List<SummaryInfoVO> data) {
			super(context, data);
		}
		
		@Override
		public int getItemResource() {
			return R.layout.item_cost_summary;
		}
		
		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			SummaryInfoVO vo = getItem(position) ;
			TextView nameText = (TextView) holder.getView(R.id.item_cost_summary_name) ;
			TextView valueText = (TextView) holder.getView(R.id.item_cost_summary_value) ;
			nameText.setText(vo.name);
			valueText.setText("¥ " + String.format("%.2f", vo.value));
			return convertView;
		}
		
	}
	
	/**
	 * Sends the current range strings and storeid with the session token. On success the spinner
	 * is stopped and the whole reply is parsed as a CostSummaryInfoVO. On failure only the spinner
	 * is stopped, so the lists from the last success stay on screen.
	 */
	private void queryCostSummaryTask () {
		Map<String, Object> params = new HashMap<String, Object>() ;
		params.put("startDate", startStr) ;
		params.put("endDate", endStr) ;
		params.put("storeid", storeid) ;
		String token = AppContext.getContext().getToken() ;
		HttpClientBase.postAsyn(getActivity(),token,BeauticianCommand.QUERY_COST_SUM,params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				refreshLayout.setRefreshing(false);
				TypeToken<CostSummaryInfoVO> typeToken = new TypeToken<CostSummaryInfoVO>(){} ;
				CostSummaryInfoVO vo = new Gson().fromJson(result, typeToken.getType()); 
				updateView(vo) ;
			}
			
			@Override
			public void doFail(String request) {
				if (refreshLayout != null) {
					refreshLayout.setRefreshing(false);
				}
			}
		});
	}
	
	/**
	 * Splits cashList by type: 0 goes to income, 1 to expense, and any other type is dropped. The
	 * lists and the totals are cleared. With income values 10.5
	 * and 4.5, the income footer reads "合计：  ¥ 15.00".
	 */
	protected void updateView(CostSummaryInfoVO vo) {
		inList.clear() ;
		outList.clear() ;
		for (SummaryInfoVO summaryInfoVO : vo.cashList) {
			switch (summaryInfoVO.type) {
			case 0:
				inList.add(summaryInfoVO) ;
				break;
			case 1:
				outList.add(summaryInfoVO) ;
				break ;
			default:
				break;
			}
		}
		inamount = 0 ;
		outamount = 0 ;
		for (int i = 0; i < inList.size() ; i++) {
			inamount += inList.get(i).value ;
		}
		for (int j = 0; j < outList.size(); j++) {
			outamount += outList.get(j).value ;
		}
		textView1.setText("合计：  ¥ "+String.format("%.2f", inamount));
		textView2.setText("合计：  ¥ "+String.format("%.2f", outamount));
		inAdapter.notifyDataSetChanged();
		outAdapter.notifyDataSetChanged();
		// The headline amount is the server's own amount field, not a sum of the two totals worked
		// out above.
		amountText.setText("¥ " + String.format("%.2f", vo.amount));
		// Each section is hidden when its list is empty, so a reply with only expenses shows no
		// income block.
		mView.findViewById(R.id.id_cost_summary_in_layout).setVisibility(inList.size() == 0 ? View.GONE : View.VISIBLE);;
		mView.findViewById(R.id.id_cost_summary_out_layout).setVisibility(outList.size() == 0 ? View.GONE : View.VISIBLE);;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_cost_summary_before:
			setBeforeDate() ;
			break;
		case R.id.id_cost_summary_date:
			imageChooseItem(typeNames) ;
			break;
		case R.id.id_cost_summary_after:
			setAfterDate() ;
			break ;
		case R.id.id_cost_summary_store:
			storewindow() ;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Steps back one period from startDate. This assumes startDate is already aligned to the start
	 * of a period, as the period dialog and earlier steps leave it. setDate() then reloads.
	 */
	private void setBeforeDate() {
		Calendar calendar = Calendar.getInstance() ;
		calendar.setTime(startDate);
		switch (type) {
		case 0:
			calendar.add(Calendar.DAY_OF_MONTH, -1) ;
			startDate = calendar.getTime() ;
			endDate = calendar.getTime() ;
			dateText.setText(DateFormat.format("yyyy年MM月dd日",startDate));
			break;
		case 1:
			// The code moves back 7 days and then sets DAY_OF_WEEK to Calendar.SUNDAY.
			// That gives the Sunday of the previous week, and the end is that Sunday plus 6 days,
			// a Saturday.
			calendar.add(Calendar.DAY_OF_MONTH, -7) ;
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY) ;
			startDate = calendar.getTime() ;
			calendar.add(Calendar.DAY_OF_MONTH, 6) ;
			endDate = calendar.getTime() ;
			dateText.setText(DateFormat.format("MM月dd日",startDate) + "-" + DateFormat.format("MM月dd日",endDate)) ;
			break;
		// From the 1st of a month, one month back becomes the new start. Adding a month and taking
		// off a day gives the last day of that earlier month as the end.
		case 2:
			calendar.add(Calendar.MONTH, -1) ;
			startDate = calendar.getTime() ;
			calendar.add(Calendar.MONTH, 1) ;
			calendar.add(Calendar.DAY_OF_MONTH, -1) ;
			endDate = calendar.getTime() ;
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			calendar.add(Calendar.MONTH, -3) ;
			startDate = calendar.getTime() ;
			calendar.add(Calendar.MONTH, 3) ;
			calendar.add(Calendar.DAY_OF_MONTH, -1) ;
			endDate = calendar.getTime() ;
			// The quarter number comes from the end month's zero-based index: an end in month
			// index 2 gives 2/3+1 = 1.
			int month2 = ((calendar.get(Calendar.MONTH)) / 3) + 1 ;
			dateText.setText(DateFormat.format("yyyy年第", endDate)+String.valueOf(month2)+"季度");
			break;
		case 4:
			// One year back, with day-of-year set to 1, gives the first day of the previous year.
			// Adding a year and taking off a day gives that year's last day.
			calendar.add(Calendar.YEAR, -1) ;
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			startDate = calendar.getTime() ;
			calendar.add(Calendar.YEAR, 1) ;
			calendar.add(Calendar.DAY_OF_YEAR, -1) ;
			endDate = calendar.getTime() ;
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break ;
		default:
			break;
		}
		setDate() ;
	}
	
	/**
	 * This mirrors setBeforeDate() forward: the new start is startDate moved ahead one period, and
	 * the end is worked out from it by the same rules.
	 */
	private void setAfterDate() {
		Calendar calendar = Calendar.getInstance() ;
		calendar.setTime(startDate);
		switch (type) {
		case 0:
			calendar.add(Calendar.DAY_OF_MONTH, 1) ;
			startDate = calendar.getTime() ;
			endDate = calendar.getTime() ;
			dateText.setText(DateFormat.format("yyyy年MM月dd日",startDate));
			break;
		case 1:
			// It moves ahead 7 days and then applies the same DAY_OF_WEEK rule as the backward
			// step, so the range again covers seven days ending on start plus 6.
			calendar.add(Calendar.DAY_OF_MONTH, 7) ;
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY) ;
			startDate = calendar.getTime() ;
			calendar.add(Calendar.DAY_OF_MONTH, 6) ;
			endDate = calendar.getTime() ;
			dateText.setText(DateFormat.format("MM月dd日",startDate) + "-" + DateFormat.format("MM月dd日",endDate)) ;
			break;
		case 2:
			// From the 1st of a month, the next month's 1st is the start; one more month minus a
			// day is that month's last day.
			calendar.add(Calendar.MONTH, 1) ;
			startDate = calendar.getTime() ;
			calendar.add(Calendar.MONTH, 1) ;
			calendar.add(Calendar.DAY_OF_MONTH, -1) ;
			endDate = calendar.getTime() ;
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			// Three months ahead lands on the first day of the next quarter; the end is three
			// months later minus one day.
			calendar.add(Calendar.MONTH, 3) ;
			startDate = calendar.getTime() ;
			calendar.add(Calendar.MONTH, 3) ;
			calendar.add(Calendar.DAY_OF_MONTH, -1) ;
			endDate = calendar.getTime() ;
			int month1 = ((calendar.get(Calendar.MONTH)) / 3) + 1 ;
			dateText.setText(DateFormat.format("yyyy年第", endDate)+String.valueOf(month1)+"季度");
			break;
		case 4:
			// The year moves ahead one and is then pinned to day 1, so the range covers the whole
			// following year.
			calendar.add(Calendar.YEAR, 1) ;
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			startDate = calendar.getTime() ;
			calendar.add(Calendar.YEAR, 1) ;
			calendar.add(Calendar.DAY_OF_YEAR, -1) ;
			endDate = calendar.getTime() ;
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break ;
		default:
			break;
		}
		setDate() ;
	}
	
	/**
	 * Choosing a period always recomputes from todayDate, so it resets the range to the period
	 * that holds today.
	 */
	private void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Calendar calendar = Calendar.getInstance() ;
				calendar.setTime(todayDate);
				switch (item) {
				case 0:
					startDate = todayDate ;
					endDate = todayDate ;
					dateText.setText(DateFormat.format("yyyy年MM月dd日",startDate));
					break;
				case 1:
					// Setting DAY_OF_WEEK to SUNDAY moves to the Sunday of today's week, so the range
					// runs from Sunday to Saturday.
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY) ;
					startDate = calendar.getTime() ;
					calendar.add(Calendar.DAY_OF_MONTH, 6) ;
					endDate = calendar.getTime() ;
					dateText.setText(DateFormat.format("MM月dd日",startDate) + "-" + DateFormat.format("MM月dd日",endDate)) ;
					break;
				case 2:
					// Pinning day 1 gives the month's start. Adding a month and taking off a day
					// gives its last day, whatever the month's length.
					calendar.set(Calendar.DAY_OF_MONTH, 1) ;
					startDate = calendar.getTime() ;
					calendar.add(Calendar.MONTH, 1) ;
					calendar.add(Calendar.DAY_OF_MONTH, -1) ;
					endDate = calendar.getTime() ;
					dateText.setText(DateFormat.format("yyyy年MM月", startDate));
					break;
				case 3:
					calendar.set(Calendar.DAY_OF_MONTH, 1) ;
					// Calendar.MONTH is zero-based, so one is added here to compare against 1 to
					// 12; month index 4 gives 5, which sets MONTH to 3, the quarter's first month.
					int month = 1 + calendar.get(Calendar.MONTH);
					// move to the first month of the current quarter
					if (month >= 1 && month <= 3) {
						calendar.set(Calendar.MONTH, 0) ;
					} else if (month >= 4 && month <= 6) {
						calendar.set(Calendar.MONTH, 3) ;
					} else if (month >= 7 && month <= 9) {
						calendar.set(Calendar.MONTH, 6) ;
					} else if (month >= 10 && month <= 12) {
						calendar.set(Calendar.MONTH, 9) ;
					}
					startDate = calendar.getTime() ;
					calendar.add(Calendar.MONTH, 3) ;
					calendar.add(Calendar.DAY_OF_MONTH, -1) ;
					endDate = calendar.getTime() ;
					// The quarter number is taken from the end date's month index; an end in month
					// index 5 gives 5/3+1 = 2.
					int month2 = ((calendar.get(Calendar.MONTH)) / 3) + 1 ;
					dateText.setText(DateFormat.format("yyyy年第", endDate)+String.valueOf(month2)+"季度");
					break;
				case 4:
					// Day-of-year 1 is the year's first day, and the end is one year on minus a
					// day.
					calendar.set(Calendar.DAY_OF_YEAR, 1);
					startDate = calendar.getTime() ;
					calendar.add(Calendar.YEAR, 1) ;
					calendar.add(Calendar.DAY_OF_YEAR, -1) ;
					endDate = calendar.getTime() ;
					dateText.setText(DateFormat.format("yyyy年", startDate));
					break ;
				// The custom choice only opens the window; that window does its own query, so the
				// block below is skipped for it.
				case 5:
					showDateWindow() ;
					break ;
				default:
					break;
				}
				// For items 0 to 4, the step buttons take the period's unit name and are shown
				// again, and type is set so later steps use this period.
				if (item != 5) {
					type = item ;
					beforeText.setText("前一" + types[item]);
					afterText.setText("后一" + types[item]);
					beforeText.setVisibility(View.VISIBLE);
					afterText.setVisibility(View.VISIBLE);
					setDate() ;
				}
			}
		}).create();
		imageDialog.show();
	}
	
	/**
	 * The window is built once and then reused, so its listener is attached only on the first
	 * call.
	 */
	private void showDateWindow () {
		if(null == dateWindow) {
			dateWindow = new BillDateWindow(getActivity()) ;
			dateWindow.setWindowTitle("自定义日期");
			dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
				@Override
				public void onClick(String startDate, String endDate) {
					beforeText.setVisibility(View.GONE);
					afterText.setVisibility(View.GONE);
					startStr = startDate ;
					endStr  = endDate ;
					dateText.setText(startDate + "至" + endDate); 
					// This repeats setDate()'s spinner, total reset and 1.5 s delay, but without
					// reformatting from the Date fields.
					refreshLayout.setRefreshing(true);
					inamount = 0 ;
					outamount = 0 ;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							queryCostSummaryTask();
						}
					}, 1500);
				}
			}); 
		}
		// The window is anchored to the activity's decor view at offset 0,0.
		dateWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0) ;
	}
}
