/*
 * Shows a month of sign-in history, opening on the current month and stepping back or forward a
 * month per button press. Every change of month posts the year and month to the server. The JSON
 * reply is parsed into day records that replace the list in place. Each day row holds its own
 * nested list of sign-in and sign-out entries. Pull-to-refresh reruns the same query after a
 * delay.
 */
package com.syvaren.activity.job.sign;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.NoScrollListView;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.signin.SigninInfoVO;
import com.syvaren.vo.signin.SigninStateInfoVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigninHistoryActivity extends BaseActivity {

	/**
	 * Shared with GroupAdapter, so it is cleared and refilled in place rather than replaced,
	 * keeping the adapter's reference valid.
	 */
	private List<SigninInfoVO> mList = new ArrayList<SigninInfoVO>();
	/** 日历 */
	private Date todayDate, chooeseDate;
	private TextView dateText;

	private ListView mListView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private GroupAdapter mAdapter;

	public WaitDialog loading = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_signin_history;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_history_last).setOnClickListener(this);
		findViewById(R.id.id_history_next).setOnClickListener(this);

		dateText = (TextView) findViewById(R.id.id_history_date);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);
		mListView = (ListView) findViewById(R.id.id_history_listView);
		mAdapter = new GroupAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());// 设置为当前的时间
		todayDate = calendar.getTime();
		// The selected month starts at the current month; todayDate is not read again after this.
		chooeseDate = todayDate;
		setDate();

		// The spinner is hidden at once and the query runs two seconds later, so fresh rows appear
		// after the indicator is gone.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				/*
				 * 延迟两秒后重新加载数据
				 */
				new Handler().postDelayed(new Runnable() {      
		            @Override     
		            public void run() {         
		                    execAsynQueryTypeTask();
		            }
		        }, 2000);
				swipeRefreshLayout.setRefreshing(false);

			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}

	private void setDate() {
		// Only year and month are shown, and only they are sent in the query, so the day part of
		// chooeseDate does not matter.
		dateText.setText(DateFormat.format("yyyy年MM月", chooeseDate).toString());
		execAsynQueryTypeTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_history_last:
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(chooeseDate);
			// Calendar rolls the year over, e.g. January minus 1 becomes December of the previous
			// year, and keeps the day within the month, so the 31st never skips a short month.
			calendar.add(Calendar.MONTH, -1);
			chooeseDate = calendar.getTime();
			setDate();
			break;
		case R.id.id_history_next:
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(chooeseDate);
			// Same month step as above, going forward by one.
			calendar2.add(Calendar.MONTH, 1);
			chooeseDate = calendar2.getTime();
			setDate();
			break;
		}
	}

	private void execAsynQueryTypeTask() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(chooeseDate);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("year", calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so for March get returns 2 and the server is sent 3.
		params.put("month", (calendar.get(Calendar.MONTH) + 1));
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_SIGNIN_LIST, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						TypeToken<List<SigninInfoVO>> typeToken = new TypeToken<List<SigninInfoVO>>() {
						};
						List<SigninInfoVO> list = new Gson().fromJson(result, typeToken.getType());
						// On a null or empty reply the list is still cleared, so the previous
						// month's rows do not stay on screen.
						if (list != null && list.size() > 0) {
							mList.clear();
							mList.addAll(list);
							mAdapter.notifyDataSetChanged();
						} else {
							mList.clear();
							mAdapter.notifyDataSetChanged();
							AppToast.show("暂无更多数据！");
						}
					}

					@Override
					public void doFail(String request) {
						// On failure the list keeps whatever it showed before.
						WaitDialog.dismiss(SigninHistoryActivity.this, loading);
					}
				});
	}

	private class GroupAdapter extends SimpleBaseAdapter<SigninInfoVO> {

		public GroupAdapter(Context context, List<SigninInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_signin_history_group;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			SigninInfoVO vo = getItem(position);
			TextView dateText = (TextView) holder.getView(R.id.id_history_list_date);
			TextView dayText = (TextView) holder.getView(R.id.id_history_list_day);
			TextView totaltimeText = (TextView) holder.getView(R.id.id_history_list_total);
			NoScrollListView listView = (NoScrollListView) holder.getView(R.id.id_history_list_list);
			dateText.setText(vo.date);
			dayText.setText(vo.day);
			totaltimeText.setText(vo.totaltime + "小时");
			// A day with a single entry gets a placeholder of type -1 so it shows two rows; since
			// this adds to vo.list itself, later binds see size 2 and add nothing more.
			if (vo.list.size() == 1) {
				SigninStateInfoVO addVO = new SigninStateInfoVO();
				addVO.type = -1;
				vo.list.add(addVO);
			}
			listView.setAdapter(new ChildAdapter(SigninHistoryActivity.this, vo.list));
			return convertView;
		}

	}

	private class ChildAdapter extends SimpleBaseAdapter<SigninStateInfoVO> {

		/**
		 * Indexed by entry type: 0 gives the sign-in icon, 1 the sign-out icon.
		 */
		private int[] imageIds = new int[] { R.drawable.sign_in_ic, R.drawable.sign_out_ic };

		public ChildAdapter(Context context, List<SigninStateInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_signin_history_child;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			SigninStateInfoVO vo = getItem(position);
			TextView timeText = (TextView) holder.getView(R.id.id_history_list_time);
			TextView siteText = (TextView) holder.getView(R.id.id_history_list_site);
			ImageView typeImage = (ImageView) holder.getView(R.id.id_history_list_typeimg);
			timeText.setText(vo.time);
			siteText.setText(vo.site);
			// The placeholder's image is made INVISIBLE rather than GONE, so it still takes space
			// and the row keeps the same height as a real entry.
			if (vo.type == -1) {
				typeImage.setImageResource(imageIds[1]);
				typeImage.setVisibility(View.INVISIBLE);
			} else {
				// Real entries must have type 0 or 1 to index imageIds.
				typeImage.setImageResource(imageIds[vo.type]);
				typeImage.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

}
