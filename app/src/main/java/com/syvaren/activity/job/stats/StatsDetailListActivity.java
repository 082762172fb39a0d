/*
 * Shows a ranked table of stats whose columns are defined by the server. init reads the extras and
 * attaches the adapter, then getstatsTask fetches the table definition: its title, a column list
 * in the form label:field;label:field and a type. That callback builds the header cells and, for
 * type 1 or 3, calls getstatsListTask, which fills mList and refreshes the adapter. Each row shows
 * a rank cell, then one cell per column, read by reflection from the StatsDetailInfoVO field named
 * after the colon. The title array and hadDetail are set in the first callback and read by the
 * adapter. Rows in type 3 tables with a detailId open another instance of this screen. The
 * header's horizontal scroll view drives every row's scroll view.
 */
package com.syvaren.activity.job.stats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.MyHScrollView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.stats.StatsDetailInfoVO;
import com.syvaren.vo.stats.StatsInfoVO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsDetailListActivity extends BaseActivity {
	private LinearLayout mHead;
	private LinearLayout mHead2;
	private ListView mListView;
	private MyAdapter mAdapter;
	private int width;
	/**
	 * Table definition from the first request; holds the title, column spec and type.
	 */
	private StatsInfoVO infoVO = null;
	/**
	 * True only for type 3 tables; decides whether rows can be tapped to drill down.
	 */
	private boolean hadDetail = false;
	/**
	 * Shared with the adapter, so it is refilled in place and never replaced.
	 */
	private List<StatsDetailInfoVO> mList = new ArrayList<StatsDetailInfoVO>();
	public WaitDialog loading = null;

	private String startStr;

	private String endStr;

	/**
	 * Column specs split from col; null until the definition arrives or when col is absent.
	 */
	private String[] title;

	/** 传入的参数名称 */
	public static final String INTENT_ID = "id";
	/** 传入的参数名称 */
	public static final String INTENT_START = "startStr";
	/** 传入的参数名称 */
	public static final String INTENT_END = "endStr";
	/** 传入的参数名称 */
	public static final String INTENT_STORE = "store";
	/** 传入的参数名称 */
	public static final String INTENT_DETAILID = "detailId";
	/** 页面传入的数据 */
	private String configId;
	private String storeid;
	private String id;
	private String col;

	/**
	 * Cache of each class's declared fields by name, filled by setMap and read by get.
	 */
	public static Map<Class, Map<String, Field>> map = new HashMap<Class, Map<String, Field>>();

	@SuppressWarnings("unchecked")
	public static <T> T get(Object obj, String name) throws Exception {

		// The class must be registered through setMap first, or this lookup has no entry to read.
		Field f = map.get(obj.getClass()).get(name);
		return (T) f.get(obj);
	}

	public static void setMap(Class<?> cls) {
		Map<String, Field> temp = new HashMap<String, Field>();
		Field[] fs = cls.getDeclaredFields();
		for (Field f : fs) {
			// Made accessible once here, so get can read private fields.
			f.setAccessible(true);
			temp.put(f.getName(), f);
		}
		map.put(cls, temp);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_stats_detail_new;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		findViewById(R.id.navBack).setOnClickListener(this);
		// The shared layout's date and summary sections are hidden; this screen shows only the
		// table.
		findViewById(R.id.id_performance_date_layout).setVisibility(View.GONE);
		findViewById(R.id.id_stats_layout).setVisibility(View.GONE);
		mHead = (LinearLayout) findViewById(R.id.head);
		mHead2 = (LinearLayout) mHead.findViewById(R.id.id_stats_head);

		Intent intent = getIntent();
		if (intent != null) {
			startStr = intent.getStringExtra(INTENT_START);
			endStr = intent.getStringExtra(INTENT_END);
			storeid = intent.getStringExtra(INTENT_STORE);
			id = intent.getStringExtra(INTENT_ID);
			configId = intent.getStringExtra(INTENT_DETAILID);
			mListView = (ListView) findViewById(R.id.id_stats_listView);
			mAdapter = new MyAdapter(this, mList);
			mListView.setAdapter(mAdapter);
			// The touch listeners are set right after the asynchronous request is started; they do
			// not wait for it.
			getstatsTask();
			mHead.setFocusable(true);
			mHead.setClickable(true);
			// Touches on the header and on the list both go to the header scroll view, whose
			// listeners then move each row.
			mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
			mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		default:
			break;
		}

	}

	private void getstatsListTask() {
		// The wait dialog is created lazily and shared by both requests, so the second request
		// shows the same dialog again.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("configId", configId);
		// The list request sends both the config id and the row id this screen was opened with.
		params.put("id", id);
		params.put("startDate", startStr);
		params.put("endDate", endStr);
		params.put("storeid", storeid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STATS_DETAIL, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(StatsDetailListActivity.this, loading);
				TypeToken<List<StatsDetailInfoVO>> typeToken = new TypeToken<List<StatsDetailInfoVO>>() {
				};
				List<StatsDetailInfoVO> list = new Gson().fromJson(result, typeToken.getType());
				// The list is replaced rather than extended, so a repeated load does not duplicate
				// rows.
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(StatsDetailListActivity.this, loading);
			}
		});
	}

	private void getstatsTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The config id is sent under the key id here, unlike in the list request.
		params.put("id", configId);
		String token = AppContext.getContext().getToken();
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		HttpClientBase.postAsyn(this, token, BeauticianCommand.GET_STATS_LIST, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(StatsDetailListActivity.this, loading);
				TypeToken<StatsInfoVO> typeToken = new TypeToken<StatsInfoVO>() {
				};
				infoVO = new Gson().fromJson(result, typeToken.getType());
				// 构建列
				/** 设置Title */
				((TextView) findViewById(R.id.head_title)).setText(infoVO.title);
				WindowManager wm = StatsDetailListActivity.this.getWindowManager();
				wm.getDefaultDisplay().getWidth();
				if (infoVO.col != null) {
					// For example, col "A:x;B:y" gives the headers A and B and, in each row, the
					// values of the fields x and y.
					title = infoVO.col.split(";");
					/** 设置列表头部 */
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(350, LinearLayout.LayoutParams.MATCH_PARENT);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.MATCH_PARENT);
					TextView rankTitle = new TextView(StatsDetailListActivity.this);
					rankTitle.setGravity(Gravity.CENTER);
					rankTitle.setText("排名");
					rankTitle.setTextColor(Color.BLACK);
					// The rank column here and the value columns below use widths of 250 and 350.
					// Rows use the same widths.
					mHead2.addView(rankTitle, params1);
					for (int i = 0; i < title.length; i++) {
						TextView columnTitle = new TextView(StatsDetailListActivity.this);
						String[] one_title = title[i].split(":");
						columnTitle.setGravity(Gravity.CENTER);
						columnTitle.setText(one_title[0]);
						columnTitle.setTextColor(Color.BLACK);
						mHead2.addView(columnTitle, params);
					}
				} else {
					// Without col, title stays null, but rows are only loaded after this callback.
					// If a type 1 or 3 response has no col, getItemView then shows only the
					// rank cell.
					mHead2.setVisibility(View.GONE);
				}
				// Rows load only for types 1 and 3; any other type leaves the table empty.
				switch (infoVO.type) {
				case 1:
					hadDetail = false;
					getstatsListTask();
					break;
				case 3:
					hadDetail = true;
					getstatsListTask();
					break;
				default:
					break;
				}
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(StatsDetailListActivity.this, loading);
			}
		});
	}

	/**
	 * Reassigned on every row bind; the header uses its own local params with the same widths.
	 */
	private LinearLayout.LayoutParams params;
	private LinearLayout.LayoutParams params1;

	private class MyAdapter extends SimpleBaseAdapter<StatsDetailInfoVO> {

		public MyAdapter(Context context, List<StatsDetailInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_stats_detail_new;
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			final StatsDetailInfoVO vo = getItem(position);
			MyHScrollView scrollView1 = (MyHScrollView) holder.getView(R.id.listHorizontalScrol);
			LinearLayout mDetail = (LinearLayout) holder.getView(R.id.detail);
			// Row views are recycled, so old cells are removed first or they would stack up.
			mDetail.removeAllViews();
			// 列
			TextView numText = new TextView(context);
			params = new LinearLayout.LayoutParams(350, LinearLayout.LayoutParams.MATCH_PARENT);
			params1 = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.MATCH_PARENT);
			numText.setGravity(Gravity.CENTER);
			// The rank is the 1-based list position, so it relies on the server's order.
			numText.setText("" + (position + 1));
			mDetail.addView(numText, params1);
			for (int i = 0; title != null && i < title.length; i++) {
				try {
					TextView textViewDetail = new TextView(context);
					textViewDetail.setGravity(Gravity.CENTER);
					Class<StatsDetailInfoVO> c = StatsDetailInfoVO.class;
					String[] titleDetail = title[i].split(":");
					// A spec without a colon or with an unknown field name throws and is caught
					// below, so that cell is skipped and the row has fewer cells than the header.
					Field f = c.getDeclaredField(titleDetail[1]);
					f.setAccessible(true);
					Object obj = f.get(vo);
					// A null field value shows as the text "null".
					textViewDetail.setText(String.valueOf(obj));
					mDetail.addView(textViewDetail, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 跳转
			if (!StringUtil.isBlank(vo.detailId) && hadDetail) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StatsDetailListActivity.this, StatsDetailListActivity.class);
						intent.putExtra(INTENT_ID, vo.id);
						intent.putExtra(INTENT_DETAILID, vo.detailId);
						intent.putExtra(INTENT_START, startStr);
						intent.putExtra(INTENT_END, endStr);
						// A screen opened without a store passes on the row's store. Otherwise the
						// current store is kept, so a chosen store is carried through every level.
						if (StringUtil.isBlank(storeid) && !StringUtil.isBlank(vo.storeid)) {
							intent.putExtra(INTENT_STORE, vo.storeid);
						} else {
							intent.putExtra(INTENT_STORE, storeid);
						}
						StatsDetailListActivity.this.startActivity(intent);
					}
				});
			} else {
				// Clears any listener left on a recycled view from an earlier clickable row.
				convertView.setOnClickListener(null);
			}
			MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
			// Each row's scroll view registers once with the header scroll view.
			if (scrollView1.getTag(R.id.listHorizontalScrol) == null) {
				headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
				scrollView1.setTag(R.id.listHorizontalScrol, Boolean.TRUE);
			}
			return convertView;
		}

		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Moves the row to the header's scroll offset, so all columns stay aligned with
				// the header.
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}

	/** 监听ListView与HeadView同时滚动 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
				// The event is passed on to the header, and returning false lets the touched view
				// also handle it itself.
				headSrcrollView.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
