/*
 * Shows one day's care-log entries as a paged list, loaded from the server ten rows at a time. The
 * selected day (sendDate and its text form date), the store id, the page number and the isfresh
 * flag are fields that every trigger shares: startup, resume, pull-to-refresh, scrolling to the
 * last row, the store picker, the day arrows, the date picker and a result from the detail screen.
 * Each trigger except scrolling sets page to 1, and scrolling raises it, before calling
 * queryFilesTask. Its callback then replaces or extends mList in place and notifies MyAdapter.
 * Each row shows up to seven labelled lines and a grid of images filled by ImageAdapter.
 */
package com.syvaren.activity.today;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.NoScrollGridView;
import com.syvaren.view.window.StoreListWindow;
import com.syvaren.vo.files.TodayFileInfoVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 今日档案
 */
public class TodayFilesActivity extends BaseActivity {

	private ListView mListView;
	private MyAdapter mAdapter;
	private ImageAdapter imageAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private StoreListWindow mWindow = null;
	private TextView storeText, dateText;
	/**
	 * Master users start with an empty value here, paired with the all-stores label. Other users
	 * take their own store id from the user object.
	 */
	private String storeid;
	private List<StoreInfoVO> storeList;

	/**
	 * Page size sent as the rows parameter.
	 */
	private int rows = 10;
	/**
	 * One-based page number of the most recent request. Every reload resets it to 1, and a failed
	 * or empty later page steps it back.
	 */
	private int page = 1;
	/**
	 * Becomes true after the "no more data" toast has been shown, so the toast appears once. Only
	 * pull-to-refresh clears it again.
	 */
	private boolean isfresh;
	/**
	 * The adapter holds this same list instance, so queries must clear and add in place rather
	 * than assign a new list.
	 */
	private List<TodayFileInfoVO> mList = new ArrayList<TodayFileInfoVO>();
	private List<String> urlList = new ArrayList<String>();
	/**
	 * Day in yyyy-MM-dd form, sent as both startDate and endDate.
	 */
	private String date;
	/**
	 * Source of both the on-screen date and date. The day arrows step it by calendar days.
	 */
	private Date sendDate;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_today_files;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		((TextView)findViewById(R.id.head_title)).setText("护理日志");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_today_files_last).setOnClickListener(this);
		findViewById(R.id.id_today_files_next).setOnClickListener(this);
		storeText = (TextView) findViewById(R.id.id_custom_store);
		dateText = (TextView) findViewById(R.id.id_today_files_date);
		dateText.setOnClickListener(this);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Starts at the current moment, so the arrow buttons keep this time of day. A day picked
		// in the dialog is parsed to midnight.
		sendDate = calendar.getTime();// 获取当前时间
		dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
		// Zero-padded request form of the same day; the line above formats it for display.
		date = DateFormat.format("yyyy-MM-dd", sendDate).toString();
		SPApplication app = AppContext.getContext();
		// Only masters get the store chooser in the header and the store label. Everyone else is
		// fixed to their own store, and queryFilesTask sends storeid only for masters.
		if (AppUtil.isMaster()) {
			TextView moreText = (TextView) findViewById(R.id.head_more);
			Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			moreText.setCompoundDrawables(drawable, null, null, null);
			moreText.setVisibility(View.VISIBLE);
			moreText.setOnClickListener(this);
			storeList = app.getUserVO().storeList;
			storeid = "";
			storeText.setText("全部门店");
			storeText.setVisibility(View.VISIBLE);
		} else {
			storeid = app.getUserVO().storeid;
			storeText.setVisibility(View.GONE);
		}

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);
		mListView = (ListView) findViewById(R.id.id_xlistView);
		// The nothing-found view appears whenever mList is empty, including after a first page
		// that comes back empty.
		mListView.setEmptyView(findViewById(R.id.id_nothing));
		// Built around mList itself, so the in-place changes made in queryFilesTask reach the list
		// view after notifyDataSetChanged.
		mAdapter = new MyAdapter(TodayFilesActivity.this, mList);
		mListView.setAdapter(mAdapter);
		queryFilesTask();

		// 刷新数据
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and re-arms the "no more data" toast. The query runs
				// one second later and sets page back to 1 when it runs; the spinner hides once the
				// query has started.
				page = 1;
				isfresh = false;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						page = 1;
						queryFilesTask();
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
		
		// 加载更多
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Loading more starts only when scrolling stops with the adapter's last item
					// visible. Stopping anywhere else does nothing.
					if (view.getLastVisiblePosition() != view.getCount() - 1) {
						break;
					}
					Handler handler = new Handler();
					// The page advance and request run one second after scrolling stops, on the
					// main thread's handler.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// page is incremented on an idle scroll state at the list's last row.
							// An empty later page shows the toast, leaves mList unchanged and
							// takes page back.
							page++;
							queryFilesTask();
						}
					}, 1000);
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Dispatches the header back and store buttons, the previous- and next-day arrows, and the
		// date text, which opens the picker.
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			showWindow();
			break;
		case R.id.id_today_files_last:
			setLastDate();
			break;
		case R.id.id_today_files_date:
			DateChoose();
			break;
		case R.id.id_today_files_next:
			setNextDate();
			break;
		default:
			break;
		}
	}

	private void showWindow() {
		// The window is built once, on first use, from the store list in the user object. Later
		// taps reuse it and its listener.
		if (mWindow == null) {
			mWindow = new StoreListWindow(TodayFilesActivity.this, storeList, null);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				
				@Override
				public void onClick(String store,String storename) {
					// The new store applies immediately to storeid, the label and page. The query
					// waits one second and reads date and storeid as they are then.
					storeid = store;
					storeText.setText(storename);
					page = 1;
					Handler handler = new Handler();
	                handler.postDelayed(new Runnable() {

		                @Override
		                public void run() {
	                          queryFilesTask();
		                }
	                }, 1000);
					
				}
			});
		}
		// Shown over the whole activity, anchored at the decor view's top-left corner.
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	/**
	 * 前一天的日期
	 */
	private void setLastDate() {
		// Calendar arithmetic rolls across month and year ends: stepping back from the first of a
		// month lands on the last day of the month before.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sendDate);
		calendar.add(Calendar.DAY_OF_MONTH, -1);// 减一天
		sendDate = calendar.getTime();
		setDate();
	}
	
	/**
	 * 选择的日期
	 */
	private void DateChoose() {
		// The dialog always opens on today's date, not on the day currently shown.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, hence +1. The string is not zero-padded (for example
				// year-3-5), but SimpleDateFormat still parses single-digit fields. setDate then
				// rewrites date in padded form from sendDate.
				date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// If parsing fails, sendDate keeps the previous day and setDate restores date
					// from it, so the screen and the request stay in step.
					sendDate = sdf.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				setDate();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * 后一天的日期
	 */
	private void setNextDate() {
		// Same as the previous-day step but forward: the last day of a month moves to the first of
		// the next.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sendDate);
		calendar.add(Calendar.DAY_OF_MONTH, 1);// 加一天
		sendDate = calendar.getTime();
		setDate();
	}

	/**
	 * 根据日期的选择设置日期
	 */
	private void setDate() {
		// Both the label and the request string come from sendDate, so every path that changes the
		// day must set sendDate first and then call this.
		dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
		date = DateFormat.format("yyyy-MM-dd", sendDate).toString();
		page = 1;
		queryFilesTask();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one used when a row opens FileDetailActivity. Only result code 1
		// from it causes a reload from page 1.
		if (requestCode == 0 && resultCode == 1) {
			page = 1;
			queryFilesTask();
		}
	}

	private void queryFilesTask() {
		// Capturing the page now lets the callback decide between replacing and appending by the
		// page that was actually requested, even if page changes before the reply arrives.
		final int reqPage = page;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rows", String.valueOf(rows));
		params.put("page", String.valueOf(page));
		// The same value for start and end limits the query to a single day.
		params.put("startDate", date);
		params.put("endDate", date);
		if (AppUtil.isMaster()) {
			params.put("storeid", storeid);
		}
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(TodayFilesActivity.this, token, BeauticianCommand.QUERY_TODAY_FILE, params, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String result) {
				TypeToken<List<TodayFileInfoVO>> typeToken = new TypeToken<List<TodayFileInfoVO>>() {
				};
				// Gson reads the reply as a JSON array of entries. A null result and an empty
				// array both take the else branch.
				List<TodayFileInfoVO> list = new Gson().fromJson(result, typeToken.getType());
				if (list != null && list.size() > 0) {
					// The first page replaces the list and later pages are appended. For example,
					// 10 rows from page 1 and then 4 from page 2 leave 14 entries.
					if (reqPage == 1 && mList != null && mList.size() != 0) {
						mList.clear();
					}
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
				} else {
					// An empty first page clears the list so the empty view shows. An empty later
					// page lowers page so the next scroll asks for the same page again: page 3
					// drops to 2, and the next scroll requests 3.
					if (reqPage == 1) {
						mList.clear();
						mAdapter.notifyDataSetChanged();
					} else {
						page--;
					}
					if (!isfresh) {
						AppToast.show("暂无更多数据！");
						isfresh = true;
					}
				}
			}

			@Override
			public void doFail(String request) {
				// A failed request steps the current page back, never below 1, so the next scroll
				// retries.
				if (page > 1) {
					page--;
				}
			}

		});
	}

	/**
	 * Binds one care-log entry per row. getItemView receives a holder that looks up child views
	 * inside the recycled row.
	 */
	private class MyAdapter extends SimpleBaseAdapter<TodayFileInfoVO> {

		public MyAdapter(Context context, List<TodayFileInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_today_file_new;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {

			final TodayFileInfoVO vo = getItem(position);
			TextView nameText = (TextView) holder.getView(R.id.id_file_beautname);
			TextView timeText = (TextView) holder.getView(R.id.id_file_time);
			TextView contentText = (TextView) holder.getView(R.id.id_file_content);
			TextView customName = (TextView) holder.getView(R.id.id_file_custom_name);
			TextView statusName = (TextView) holder.getView(R.id.id_file_statusname);
			ImageView headImage = (ImageView) holder.getView(R.id.id_file_head_image);
			NoScrollGridView gridView = (NoScrollGridView) holder.getView(R.id.id_file_group_gridView);
			// Adding the current time as a query parameter makes the URL differ on every bind, so
			// Picasso fetches the head image afresh instead of reusing its cached copy. my_head
			// shows while loading and on error.
			Picasso.with(context).load(AppUtil.getCustomHeadImgUrl(vo.custid) + "?ramdom=" + System.currentTimeMillis()).error(R.drawable.my_head)
					.placeholder(R.drawable.my_head).into(headImage);
			nameText.setText(vo.beautname);
			timeText.setText(vo.time);
			contentText.setText(vo.content);
			customName.setText(vo.name);
			statusName.setText(vo.statusname);
			// Three status codes each select a text colour; any other code sets none here.
			if (vo.status.equals("HLDAZT02")) {
				statusName.setTextColor(0xFFF46076);
			} else if (vo.status.equals("HLDAZT03")) {
				statusName.setTextColor(0xFFF58651);
			} else if (vo.status.equals("HLDAZT04")) {
				statusName.setTextColor(0xFF87C637);
			}
			// url holds comma-separated image addresses, one grid cell each: "a,b,c" gives three
			// images. Each bind builds a new ImageAdapter over that split list.
			if (vo.url != null && !vo.url.equals("")) {
				gridView.setVisibility(View.VISIBLE);
				String url[] = vo.url.split(",");
				for (int i = 0; i < url.length; i++) {
					urlList = Arrays.asList(url);
				}
				imageAdapter = new ImageAdapter(context, urlList);
				gridView.setAdapter(imageAdapter);
			} else {
				gridView.setVisibility(View.GONE);
			}

			LinearLayout comment1 = (LinearLayout) holder.getView(R.id.id_file_comment1);
			LinearLayout comment2 = (LinearLayout) holder.getView(R.id.id_file_comment2);
			LinearLayout comment3 = (LinearLayout) holder.getView(R.id.id_file_comment3);
			LinearLayout comment4 = (LinearLayout) holder.getView(R.id.id_file_comment4);
			LinearLayout comment5 = (LinearLayout) holder.getView(R.id.id_file_comment5);
			LinearLayout comment6 = (LinearLayout) holder.getView(R.id.id_file_comment6);
			LinearLayout comment7 = (LinearLayout) holder.getView(R.id.id_file_comment7);
			
			// Each labelled line is shown only when its value is non-empty. The text reads "title:
			// value" with only the title coloured pink: title "A" and value "B" give "A:  B" with
			// "A" pink.
			if (vo.value1 != null && !vo.value1.equals("")) {
				comment1.setVisibility(View.VISIBLE);
				TextView title1 = (TextView) holder.getView(R.id.id_file_title1);
				SpannableString ss = new SpannableString(vo.title1+":  "+vo.value1);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title1.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title1.setText(ss);
			} else {
				comment1.setVisibility(View.GONE);
			}
			if (vo.value2 != null && !vo.value2.equals("")) {
				comment2.setVisibility(View.VISIBLE);
				TextView title2 = (TextView) holder.getView(R.id.id_file_title2);
				SpannableString ss = new SpannableString(vo.title2+":  "+vo.value2);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title2.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title2.setText(ss);
			} else {
				comment2.setVisibility(View.GONE);
			}
			if (vo.value3 != null && !vo.value3.equals("")) {
				comment3.setVisibility(View.VISIBLE);
				TextView title3 = (TextView) holder.getView(R.id.id_file_title3);
				SpannableString ss = new SpannableString(vo.title3+":  "+vo.value3);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title3.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title3.setText(ss);
			} else {
				comment3.setVisibility(View.GONE);
			}
			if (vo.value5 != null && !vo.value5.equals("")) {
				// The fifth line is filled only when the row layout contains the comment5 view.
				if (comment5 != null) {
					comment5.setVisibility(View.VISIBLE);
					TextView title5 = (TextView) holder.getView(R.id.id_file_title5);
					SpannableString ss = new SpannableString(vo.title5+":  "+vo.value5);
					ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title5.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					title5.setText(ss);
				}
			} else {
				comment5.setVisibility(View.GONE);
			}

			if (vo.value4 != null && !vo.value4.equals("")) {
				comment4.setVisibility(View.VISIBLE);
				TextView title4 = (TextView) holder.getView(R.id.id_file_title4);
				SpannableString ss = new SpannableString(vo.title4+":  "+vo.value4);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title4.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title4.setText(ss);
			} else {
				comment4.setVisibility(View.GONE);
			}
			if (vo.value6 != null && !vo.value6.equals("")) {
				comment6.setVisibility(View.VISIBLE);
				TextView title6 = (TextView) holder.getView(R.id.id_file_title6);
				SpannableString ss = new SpannableString(vo.title6+":  "+vo.value6);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title6.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title6.setText(ss);
			} else {
				comment6.setVisibility(View.GONE);
			}
			
			if (vo.value7 != null && !vo.value7.equals("")) {
				comment7.setVisibility(View.VISIBLE);
				TextView title7 = (TextView) holder.getView(R.id.id_file_title7);
				SpannableString ss = new SpannableString(vo.title7+":  "+vo.value7);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title7.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title7.setText(ss);
			} else {
				comment7.setVisibility(View.GONE);
			}

			// Tapping a row opens the entry's detail with request code 0, so a result code of 1
			// brings the list back to page 1 through onActivityResult.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TodayFilesActivity.this, FileDetailActivity.class);
					intent.putExtra("custid", vo.custid);
					intent.putExtra("detailid", vo.detailid);
					startActivityForResult(intent, 0);
				}
			});

			return convertView;
		}

	}

	/**
	 * Fills the image grid inside a row, one URL per cell. Tapping a cell opens FileImageActivity
	 * with that URL and req "1", using a fade transition.
	 */
	private class ImageAdapter extends SimpleBaseAdapter<String> {

		public ImageAdapter(Context context, List<String> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_file_image_group;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final String url = getItem(position);

			ImageView image = (ImageView) holder.getView(R.id.item_grida_image);
			Picasso.with(context).load(url).into(image);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FileImageActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("req", "1");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			return convertView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads from page 1, so a later page is not appended again.
		page = 1;
		queryFilesTask();
	}
}
