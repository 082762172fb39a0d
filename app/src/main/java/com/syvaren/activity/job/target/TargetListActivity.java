/*
 * Shows the user's targets as a paged list of 20 rows per request, with pull-to-refresh, load-more
 * when scrolling stops at the bottom, and delete on long press. queryTargetList is the one loader.
 * It sends the current page, then replaces the rows when page is 1 or appends them for later
 * pages. So every path that wants a fresh list (pull refresh, delete, resume) first sets page back
 * to 1. An empty or failed reply for a later page steps page back, so the next bottom scroll asks
 * for the same page again. Tapping a row or the header button opens TargetActivity with a tid or
 * without one.
 */
package com.syvaren.activity.job.target;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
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
import com.syvaren.vo.target.TargetListInfoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetListActivity extends BaseActivity {
	private ListView mListView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private List<TargetListInfoVO> mList = new ArrayList<TargetListInfoVO>();
	private MyAdapter mAdapter;
	/**
	 * Page size, sent as the rows parameter with every request.
	 */
	private int rows = 20;
	/**
	 * One-based number of the page to request next; page 1 makes the reply replace the list
	 * instead of extending it.
	 */
	private int page = 1;
	/**
	 * Set once the no-more-data toast has shown, so repeated bottom scrolls past the end stay
	 * quiet; only a pull refresh clears it again.
	 */
	private boolean isfresh;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_xlistview;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("目标");
		findViewById(R.id.navBack).setOnClickListener(this);
		
		TextView mAdd = (TextView) findViewById(R.id.head_more);
		mAdd.setOnClickListener(this);
		mAdd.setVisibility(View.VISIBLE);
		mAdd.setText("添加");
		

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);
		mListView = (ListView) findViewById(R.id.id_xlistView);
		mListView.setDivider(null);
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		queryTargetList();

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				isfresh = false;
				// The spinner is turned off at once below, while the reload itself only runs two
				// seconds later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						queryTargetList();
					}
				}, 2000);
				swipeRefreshLayout.setRefreshing(false);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// A stop of scrolling at the bottom of the list asks for the next page 2 seconds
				// later; an empty answer steps page back again.
				case SCROLL_STATE_IDLE:   //停止滚动了
					// A stop that leaves the last row off screen does nothing; e.g. with 20 rows
					// loaded getCount() - 1 is 19, so only a stop with row 19 visible asks for
					// more.
					if (view.getLastVisiblePosition() < view.getCount() - 1) {
						break;
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							page++;
							queryTargetList();
						}
					}, 2000);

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
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			Intent intent = new Intent(this,TargetActivity.class);
			intent.putExtra("title", "创建目标");
			startActivity(intent);
			break;
		}
	}

	private void chooseItem(final String tid){
		// Item 0 deletes; item 1 needs no branch because picking any entry from setItems already
		// closes the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(this).setItems(new String[]{"删除","取消"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item){
					case 0:
						deleteTargetTask(tid);
						break;
				}
			}
		}).create();
		dialog.show();
	}

	private class MyAdapter extends SimpleBaseAdapter<TargetListInfoVO> {
		public MyAdapter(Context context, List<TargetListInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_target_list;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final TargetListInfoVO infoVO = getItem(position);
			TextView targetName  = (TextView) holder.getView(R.id.id_job_target_name);
			TextView startDate = (TextView) holder.getView(R.id.id_job_target_startdate);
			TextView endDate = (TextView) holder.getView(R.id.id_job_target_enddate);
			TextView state = (TextView) holder.getView(R.id.id_job_target_state);

			targetName.setText(infoVO.targetname);
			startDate.setText(infoVO.startdate);
			endDate.setText(infoVO.enddate);

			// Today and the row's dates are compared as yyyy-MM-dd strings. With fixed-width
			// zero-padded fields, string order equals calendar order, provided startdate and
			// enddate use the same format. Today after enddate means ended. Today from startdate
			// through enddate, both ends inclusive, means in progress. Anything else means not
			// started.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String date = sDateFormat.format(new Date());
			if (date.compareTo(infoVO.enddate) > 0){
				state.setText("已结束");
				state.setTextColor(0xff87c637);
			}
			else if (date.compareTo(infoVO.enddate) <= 0 && date.compareTo(infoVO.startdate) >= 0){
				state.setText("进行中");
				state.setTextColor(0xfff58651);
			}else {
				state.setText("未开始");
				state.setTextColor(0xfff46076);
			}

			// Both listeners are set again on every bind, so a recycled row view always acts on
			// the item now bound to it.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,TargetActivity.class);
					intent.putExtra("tid",infoVO.tid);
					intent.putExtra("title", "修改目标");
					startActivity(intent);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					chooseItem(infoVO.tid);
					// Returning true consumes the long press, so the normal click does not fire.
					return true;
				}
			});

			return convertView;
		}
	}

	private void queryTargetList(){
		Map<String,Object> params = new HashMap<>();
		params.put("rows", String.valueOf(rows));
		params.put("page", String.valueOf(page));
		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_TARGET_LIST, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				TypeToken<List<TargetListInfoVO>> typeToken = new TypeToken<List<TargetListInfoVO>>(){};
				List<TargetListInfoVO> list = new Gson().fromJson(result,typeToken.getType());
				if(null != list && list.size() > 0){
					// On page 1 the old rows are dropped before the new ones go in; later pages
					// are appended.
					if(page == 1 && mList != null && mList.size() != 0){
						mList.clear();
					}
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
				}else{
					// An empty page 1 means there are no targets, so the list is emptied; an empty
					// later page only undoes the page++ done by the scroll handler.
					if(page == 1) {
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
				// A failed later page undoes its increment so the same page is requested next
				// time; a failure on page 1 leaves page unchanged.
				if (page > 1) {
					page--;
				}
			}
		});
	}

	private void deleteTargetTask(String tid){
		Map<String,Object> params = new HashMap<>();
		params.put("tid", tid);
		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token, BeauticianCommand.DELETE_TARGET, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// Reloads from page 1, so the rows shown are replaced.
				page = 1;
				queryTargetList();
			}
			@Override
			public void doFail(String request) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the return from TargetActivity, reloads from page 1 and replaces
		// the rows.
		page = 1;
		queryTargetList();
	}
}
