/*
 * Shows a ranked statistics table for one store (or all stores, for a master user) over a chosen
 * date range. The StatsInfoVO passed in the intent decides the layout: a single list, or a row of
 * tabs where each child config has its own id and columns. Every change of tab, store, preset
 * period, arrow step or custom range ends in getstatsListTask, which posts the config id, the
 * start and end strings and the store id, then replaces mList with the parsed rows. MyAdapter
 * draws each row as a rank cell plus one cell per entry of title, reading StatsDetailInfoVO fields
 * by reflection. Touches on the header or the list drive the header's horizontal scroll, and each
 * row's scroll view follows it.
 */
package com.syvaren.activity.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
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
import com.syvaren.activity.job.stats.StatsDetailListActivity;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryNewCustomActivity extends BaseActivity {
	private LinearLayout mLinearLayout;
	private ListView mListView;
	private MyAdapter mAdapter;
	private TextView storeText;
	private LinearLayout mHead;
	private LinearLayout mHead2;
	private StoreListWindow mWindow = null;
	private List<StoreInfoVO> storeList;
	private BillDateWindow dateWindow = null;
	private StatsInfoVO infoVO = null;
	/**
	 * Filled by setTab in tab order, so texts.get(i) and lines.get(i) belong to
	 * infoVO.child.get(i).
	 */
	private List<TextView> texts = new ArrayList<>();
	private List<View> lines = new ArrayList<>();
	private String id;
	private String storeid;
	private TextView beforeText;
	private TextView afterText;
	private TextView dateText;
	/**
	 * Index i here is the item index the period dialog reports; index 5 opens the custom range
	 * window instead of a preset.
	 */
	private String[] typeNames = { "当天", "当周", "当月", "当季", "当年", "自定义" };
	/**
	 * Has five entries, matching presets 0 to 4 only; it supplies the word in the before and after
	 * arrow labels.
	 */
	private String[] types = { "天", "周", "月", "季", "年" };
	/**
	 * Period preset in force, 0 to 4; setBeforeDate and setAfterDate choose their step by it. It
	 * stays 0 until a preset is picked.
	 */
	private int type = 0;
	/**
	 * Dates in yyyy-MM-dd form that are sent to the server and passed on to the detail screen.
	 */
	private String startStr;
	private String endStr;
	private Date startDate;
	private Date endDate;
	/**
	 * Fixed when initDate runs; every preset in the period dialog is computed from it, not from
	 * the currently shown range.
	 */
	private Date todayDate;
	private String col;
	/**
	 * Entries of a col spec split on ';', each of the form label:fieldName; the header shows the
	 * label and MyAdapter reads the named field.
	 */
	private String[] title;
	private List<StatsDetailInfoVO> mList = new ArrayList<>();
	/**
	 * When true, rows with a non-blank detailId open StatsDetailListActivity on click.
	 */
	private boolean hadDetail = false;
	public WaitDialog loading = null;
	
	// 在这里我们需要创建一个包含所有类型字段的Map,第一个参数为类,第二个为字段的名字,第三个为字段
		// 在后面查询的时候我们将通过字段的类型和名字进行定位
		public static Map<Class, Map<String, Field>> map = new HashMap<Class, Map<String, Field>>();
		
		/**
		 * setMap must already have run for the object's exact runtime class; otherwise map.get
		 * returns null and this throws NullPointerException. The cast to T is unchecked, so a
		 * wrong type fails at the caller's assignment.
		 */
		public static <T> T get(Object obj, String field) throws Exception {
			Field field1 = map.get(obj.getClass()).get(field);
			return (T) field1.get(obj);
		}
		
		/**
		 * Registers only the fields declared on cls itself, not inherited ones, and replaces any
		 * earlier entry for the same class.
		 */
		public static void setMap(Class<?> cls) {
			// 创建一个用于存储字段名字和字段本身的Map
			Map<String, Field> temp = new HashMap<String, Field>();
			// 得到所有的字段
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				// 将私有字段访问控制权限打开
				field.setAccessible(true);
				// 将相应的字段的名字和字段自身存入Map
				temp.put(field.getName(), field);
			}
			// 再把这个表存入到大Map中
			map.put(cls, temp);
		}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_stats_detail_new;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Without a stats extra only the back button is wired; all the setup below is skipped.
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		infoVO = (StatsInfoVO) getIntent().getSerializableExtra("stats");
		if (infoVO != null) {
			((TextView) findViewById(R.id.head_title)).setText("新客查询");

			mLinearLayout = (LinearLayout) findViewById(R.id.id_stats_layout);
			mListView = (ListView) findViewById(R.id.id_stats_listView);
			mAdapter = new MyAdapter(this, mList);
			mListView.setAdapter(mAdapter);
			storeText = (TextView) findViewById(R.id.id_performance_store);
			mHead = (LinearLayout) findViewById(R.id.head);
			mHead2 = (LinearLayout) mHead.findViewById(R.id.id_stats_head);
			SPApplication app = AppContext.getContext();
			// A master user gets the store chooser; storeid starts as an empty string, shown with
			// the all-stores label, until a store is picked in showWindow.
			if (AppUtil.isMaster()) {
				TextView moreText = (TextView) findViewById(R.id.head_more);
				Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				moreText.setCompoundDrawables(drawable, null, null, null); // 设置左图标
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
			// Must run before the switch below, because each branch fetches data and
			// getstatsListTask reads startStr and endStr, which initDate sets.
			initDate();
			// Types 1 and 3 differ only in hadDetail. Type 2 builds tabs and selects the first,
			// which fetches for that child, so child must be non-empty or texts.get(0) in
			// changeTab throws.
			switch (infoVO.type) {
			// 单个业绩
			case 1:
				hadDetail = false;
				mLinearLayout.setVisibility(View.GONE);
				id = infoVO.id;
				getstatsListTask();
				break;
			// 多业绩
			case 2:
				addTabView();
				changeTab(0);
				break;
			// 可从业绩列表转到业绩详情的业绩
			case 3:
				hadDetail = true;
				mLinearLayout.setVisibility(View.GONE);
				id = infoVO.id;
				getstatsListTask();
				break;
			default:
				break;
			}
			// 设置头部事件
			mHead.setFocusable(true);
			mHead.setClickable(true);
			// Both the header and the list forward their touches to the header scroll view, so a
			// drag on either scrolls the columns.
			mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
			mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

			if (infoVO.type == 2) {
				// Type 2 builds its header in changeTab.
			} else if (infoVO.col != null) {
				// Data columns are 350 px and the rank column 250 px, with weight 1; MyAdapter
				// uses the same sizes so cells line up under these titles.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(350,
						LinearLayout.LayoutParams.MATCH_PARENT, 1f);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(250,
						LinearLayout.LayoutParams.MATCH_PARENT, 1f);

				TextView title1 = new TextView(this);
				title1.setGravity(Gravity.CENTER);
				title1.setText("排名");
				title1.setTextColor(Color.BLACK);
				mHead2.addView(title1, params1);

				// For example a col of "A:x;B:y" gives two title entries; the header shows A and
				// B, and each row shows the values of fields x and y.
				title = infoVO.col.split(";");
				for (int i = 0; i < title.length; i++) {
					String[] titleDetail = title[i].split(":");
					title1 = new TextView(this);
					title1.setGravity(Gravity.CENTER);
					mHead2.addView(title1, params);
					title1.setText(titleDetail[0]);
					title1.setTextColor(Color.BLACK);
				}
			} else {
				// With no col there are no column titles, and title stays null, so rows show only
				// the rank.
				mHead.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The range starts as today alone, with type 0, so the arrows step one day at a time.
	 */
	private void initDate() {
		findViewById(R.id.id_performance_date).setOnClickListener(this);
		beforeText = (TextView) findViewById(R.id.id_performance_before);
		afterText = (TextView) findViewById(R.id.id_performance_after);
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.id_performance_date);
		// 设置默认时间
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

	/**
	 * The store window is built once and reused; picking a store refetches with the current date
	 * range unchanged.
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
		mWindow.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
	}

	/**
	 * The wait dialog is created on the first call and reused afterwards.
	 */
	private void getstatsListTask() {
		// 跳出提示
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
		Log.i("502", params.toString());
		String token = AppContext.getContext().getToken();
		// On failure only the dialog is dismissed, so the rows from the previous query stay on
		// screen.
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STATS_DETAIL, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(QueryNewCustomActivity.this, loading);
						TypeToken<List<StatsDetailInfoVO>> typeToken = new TypeToken<List<StatsDetailInfoVO>>() {
						};
						List<StatsDetailInfoVO> list = new Gson().fromJson(result, typeToken.getType());
						// mList is the same list the adapter was given, so clearing and refilling
						// it and then notifying refreshes the view without a new adapter.
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(QueryNewCustomActivity.this, loading);
					}
				});
	}

	/**
	 * Adds one tab per child config with a fixed 320 px width and weight 1; setTab records each
	 * tab's text and underline at the same index as its child.
	 */
	private void addTabView() {
		for (int i = 0; i < infoVO.child.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.tab_item, null, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(320,
					LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			mLinearLayout.addView(view, params);
			setTab(view, i);
		}
	}

	/**
	 * i is captured per tab, so each click handler selects its own child.
	 */
	private void setTab(View view, final int i) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(i);
			}
		});
		TextView text = (TextView) view.findViewById(R.id.id_tab_text);
		text.setText(infoVO.child.get(i).title);
		View line = view.findViewById(R.id.id_tab_line);
		texts.add(text);
		lines.add(line);
	}

	/**
	 * Greys out every tab and hides every underline, then highlights tab i. It switches id and
	 * hadDetail to child i (hadDetail is true only for child type 3) and rebuilds the header from
	 * the child's col before refetching. Child col must not be null, since it is split directly.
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

		// Removes the previous tab's titles so the header does not accumulate columns across tab
		// changes.
		mHead2.removeAllViews();

		col = infoVO.child.get(i).col;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(350,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(250,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f);

		TextView title1 = new TextView(this);
		title1.setGravity(Gravity.CENTER);
		title1.setText("排名");
		title1.setTextColor(Color.BLACK);
		mHead2.addView(title1, params1);

		title = col.split(";");
		for (int j = 0; j < title.length; j++) {
			String[] titleDetail = title[j].split(":");
			title1 = new TextView(this);
			title1.setGravity(Gravity.CENTER);
			mHead2.addView(title1, params);
			title1.setText(titleDetail[0]);
			title1.setTextColor(Color.BLACK);
			col = null;
		}

		getstatsListTask();
	}

	/**
	 * Every preset and arrow path funnels through here to turn the Date fields into the request
	 * strings; the custom window sets the strings itself and skips this.
	 */
	private void setDate() {
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
		getstatsListTask();
	}

	/**
	 * Steps back one period from startDate by type. Week: move back 7 days, then snap to the
	 * Sunday of that week as Calendar defines weeks; end is six days later. Month: startDate is
	 * day 1 when type 2 was set by the preset, so a start on day 1 of month 3 gives day 1 through
	 * the last day of month 2. Quarter: back three months; the label uses the end month, e.g.
	 * 0-based month 5 gives 5/3+1 = 2. Year: back one year, then day 1 of that year.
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
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			startDate = calendar.getTime();
			calendar.add(Calendar.DATE, 6);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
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
			// After the minus-one-day step the calendar holds endDate, so its month places the
			// label in the quarter being shown.
			dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1)
					+ "季度");
			break;
		case 4:
			calendar.add(Calendar.YEAR, -1);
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
	 * Mirror of setBeforeDate: the same steps forward one period from startDate, with the same
	 * week snapping, month and quarter ends and labels.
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
			calendar.add(Calendar.DATE, 6);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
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
			calendar.add(Calendar.MONTH, 3);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 3);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1)
					+ "季度");
			break;
		case 4:
			calendar.add(Calendar.YEAR, 1);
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

	private void imageChooseItem(CharSequence[] items) {
		// Items 0 to 4 recompute the range from todayDate; item 5 only opens the custom window,
		// and type and the arrows are left as they were until a custom range is confirmed.
		AlertDialog imageDialog = new AlertDialog.Builder(this, 3).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(todayDate);
				switch (item) {
				// 当天
				case 0:
					startDate = todayDate;
					endDate = todayDate;
					dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
					break;
				// 当周
				case 1:
					// Snaps to the Sunday of the current week by the Calendar's week rules; the
					// end is six days later.
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					startDate = calendar.getTime();
					calendar.add(Calendar.DATE, 6);
					endDate = calendar.getTime();
					dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
					break;
				// 当月
				case 2:
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					startDate = calendar.getTime();
					calendar.add(Calendar.MONTH, 1);
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					endDate = calendar.getTime();
					dateText.setText(DateFormat.format("yyyy年MM月", startDate));
					break;
				// 当季
				case 3:
					// Maps the month to the first month of its quarter: for example month 8
					// becomes 0-based 6, the end lands on the last day of 0-based month 8, and the
					// label reads 8/3+1 = 3.
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					int month = calendar.get(Calendar.MONTH) + 1;
					if (month >= 1 && month <= 3) {
						calendar.set(Calendar.MONTH, 0);
					} else if (month >= 4 && month <= 6) {
						calendar.set(Calendar.MONTH, 3);
					} else if (month >= 7 && month <= 9) {
						calendar.set(Calendar.MONTH, 6);
					} else if (month >= 10 && month <= 12) {
						calendar.set(Calendar.MONTH, 9);
					}
					startDate = calendar.getTime();
					calendar.add(Calendar.MONTH, 3);
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					endDate = calendar.getTime();
					dateText.setText(DateFormat.format("yyyy年第", endDate)
							+ String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
					break;
				// 当年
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
				// types[item] is safe here because only items 0 to 4 reach it.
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
	 * The custom window is built once; its listener parameters are strings that hide the Date
	 * fields, so only startStr and endStr change and startDate, endDate and type keep their
	 * earlier values.
	 */
	private void showDateWindow() {
		if (dateWindow == null) {
			dateWindow = new BillDateWindow(QueryNewCustomActivity.this);
			dateWindow.setWindowTitle("自定义日期");
			dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
				@Override
				public void onClick(String startDate, String endDate) {
					// Arrows are hidden because a custom range has no period length to step by.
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
	 * Rows are rebuilt on every bind: mDetail is cleared, then a rank cell (position + 1) and one
	 * cell per title entry are added.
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
			mDetail.removeAllViews();
			TextView textViewDetail;
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(250,
					LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(350,
					LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			textViewDetail = new TextView(context);
			textViewDetail.setGravity(Gravity.CENTER);
			textViewDetail.setText(position + 1 + "");
			mDetail.addView(textViewDetail, params1);
			// title comes from the col of the current tab or of the stats object; if col was null
			// it is never set and rows show only the rank.
			for (int i = 0; title != null && i < title.length; i++) {
				try {
					textViewDetail = new TextView(context);
					textViewDetail.setGravity(Gravity.CENTER);
					Class<StatsDetailInfoVO> c = StatsDetailInfoVO.class;
					String[] titleDetail = title[i].split(":");
					// The part after ':' must name a field declared on StatsDetailInfoVO; a
					// missing field, or an entry without ':', lands in the catch, which shows an
					// error dialog and adds no cell for that column. A null value prints as
					// "null".
					Field field = c.getDeclaredField(titleDetail[1]);
					field.setAccessible(true);
					Object obj = field.get(vo);
					textViewDetail.setText(String.valueOf(obj));

					// Cells whose value prints as "-1" are shown blank; every column still gets a
					// cell, so the row keeps as many cells as the header has titles.
					if (textViewDetail.getText().toString().equals("-1")) {
						textViewDetail.setText("");
					}
					mDetail.addView(textViewDetail, params);
				} catch (Exception e) {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle(R.string.alerttitle_error).setMessage(e.getMessage()).setPositiveButton("确定", null)
							.create();
					alert.show();
				}
			}
			// The listener is cleared in the other branch because convertView is recycled and
			// could otherwise keep a click handler from an earlier row.
			if (hadDetail && !StringUtil.isBlank(vo.detailId)) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(QueryNewCustomActivity.this, StatsDetailListActivity.class);
						// The detail screen gets the row ids plus the current date strings and
						// store, so it queries the same range and store.
						intent.putExtra("id", vo.id);
						intent.putExtra("detailId", vo.detailId);
						intent.putExtra("startStr", startStr);
						intent.putExtra("endStr", endStr);
						intent.putExtra("store", storeid);
						startActivity(intent);
					}
				});
			} else {
				convertView.setOnClickListener(null);
			}

			// The header scroll view notifies every registered row listener; the tag marks a
			// recycled row view so it registers only once, however often it is rebound.
			MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
			// One listener is added per row scroll view, the first time that row view is bound;
			// it scrolls its own row to match the header.
			if (scrollView1.getTag(R.id.listHorizontalScrol) == null) {
				headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
				scrollView1.setTag(R.id.listHorizontalScrol, Boolean.TRUE);
			}
			return convertView;
		}

		/**
		 * Mirrors the header's scroll position onto one row's scroll view, keeping its columns
		 * aligned with the titles.
		 */
		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}

	/**
	 * Passes each touch straight to the header scroll view and returns false, so the touched
	 * header or list still handles the event itself; header scrolling then reaches the rows
	 * through the listeners registered in getItemView.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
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
}
