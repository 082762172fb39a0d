/*
 * Shows a paged list of consume bills from the server, 20 rows per request, and lets the user
 * filter, refresh, open a bill, or void or revoke it. Every load goes through
 * execAsynQueryTypeTask, which sends the current filter fields and page. Its callback replaces
 * mList for page 1, appends for later pages, and steps page back when a later page comes back
 * empty or fails. Refresh, filter, a 6161 result from a child screen, a successful cancel and the
 * string refresh event each reset page to 1 and reload, while reaching the list bottom increments
 * it. The activity subscribes to EventBus in init and unsubscribes in onDestroy.
 */
package com.syvaren.activity.job.cashier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.BillFilterWindow;
import com.syvaren.vo.bill.ConsumeBillInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsumeBillActivity extends BaseActivity {

	/**
	 * Filter values sent with every query; they stay empty strings until the isToday extra or the
	 * filter window sets them.
	 */
	private String startDate = "", endDate = "", name = "", type = "", status = "", examstatus = "", storeid = "";
	/**
	 * rows is the page size sent to the server; page is the 1-based number of the latest requested
	 * page, moved by scrolling, resets and reply handling.
	 */
	private int rows = 20, page = 1;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView mListView;
	/**
	 * Callbacks change this list in place and then call notifyDataSetChanged on mAdapter.
	 */
	private List<ConsumeBillInfoVO> mList = new ArrayList<ConsumeBillInfoVO>();
	private MyAdapter mAdapter;
	/**
	 * Set after the no-more-data toast has shown, so repeated empty replies stay silent; only
	 * pull-to-refresh clears it.
	 */
	private boolean isfresh;
	public WaitDialog loading = null;
	private BillFilterWindow mWindow;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_xlistview;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		EventBus.getDefault().register(this);

		findViewById(R.id.navBack).setOnClickListener(this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);

		boolean isToday = getIntent().getBooleanExtra("isToday", false);
		if (isToday) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int year = calendar.get(Calendar.YEAR), monthOfYear = calendar.get(Calendar.MONTH), dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, hence the +1, and no part is zero-padded, so month
			// index 2 and day 5 give a string ending in "-3-5". Start and end are the same day.
			startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			endDate = startDate;
		}

		TextView filter = (TextView) findViewById(R.id.head_more);
		filter.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(R.drawable.custom_filter);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		filter.setCompoundDrawables(drawable, null, null, null);
		filter.setOnClickListener(this);

		((TextView) findViewById(R.id.head_title)).setText("消费单");
		mListView = (ListView) findViewById(R.id.id_xlistView);
		mListView.setDivider(null);
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		execAsynQueryTypeTask();

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload runs 2000 ms later, but the spinner is hidden at once below rather
				// than when the reply arrives.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						page = 1;
						// Clearing isfresh lets the no-more-data toast show again after a refresh.
						isfresh = false;
						execAsynQueryTypeTask();
					}
				}, 2000);
				swipeRefreshLayout.setRefreshing(false);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// A stop of scrolling at the bottom of the list asks for the next page 2000 ms
				// later; an empty answer steps page back again.
				case SCROLL_STATE_IDLE:
					// Goes on only when the last item is visible; with 20 rows that means position
					// 19.
					if (view.getLastVisiblePosition() < view.getCount() - 1) {
						break;
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// page is only reset to 1 by refresh, filter, detail result, cancel
							// success or the refresh event.
							page++;
							execAsynQueryTypeTask();
						}
					}, 2000);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private class MyAdapter extends SimpleBaseAdapter<ConsumeBillInfoVO> {
		public MyAdapter(Context context, List<ConsumeBillInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_bill;
		}

		@Override
		public View getItemView(int position, View convertView, SimpleBaseAdapter<ConsumeBillInfoVO>.ViewHolder holder) {
			final ConsumeBillInfoVO infoVO = getItem(position);
			TextView consumenoText = (TextView) holder.getView(R.id.bill_consumeno), transtimeText = (TextView) holder.getView(R.id.bill_transtime), nameText = (TextView) holder.getView(R.id.bill_name), 
							typeText = (TextView) holder.getView(R.id.bill_type), amountText = (TextView) holder.getView(R.id.bill_amount), statusText = (TextView) holder.getView(R.id.bill_status);

			if (infoVO != null) {
				if (infoVO.consumeno != null) consumenoText.setText(infoVO.consumeno + "");
				if (infoVO.transtime != null) transtimeText.setText(infoVO.transtime + "");
				nameText.setText(infoVO.name + "");
				typeText.setText(infoVO.type + "");
				amountText.setText(StringUtil.formalMoney(infoVO.amount) + "元");
				// examstatus 0 and 1 each get their own suffix; any other value gets the third.
				if (infoVO.examstatus == 0)
					statusText.setText(infoVO.status + "   未审核");
				else if (infoVO.examstatus == 1)
					statusText.setText(infoVO.status + "   审核已通过");
				else
					statusText.setText(infoVO.status + "   审核未通过");

				// Listeners are set on every bind and capture this row's infoVO, because
				// convertView is reused for other rows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (infoVO.consumeid != null) {
							Intent intent = new Intent(ConsumeBillActivity.this, BillDetailActivity.class);
							intent.putExtra("consumeid", infoVO.consumeid);
							intent.putExtra("type", infoVO.type);
							// Request code 6160 is shared with CancelCardActivity;
							// onActivityResult reloads on result 6161 from either.
							startActivityForResult(intent, 6160);
						} else
							AppToast.show("消费单数据获取异常！");
					}
				});
				
				//只有状态为 S2103 或 S2102 时才可以长按
				if (infoVO.statuscode.equals("S2103") || infoVO.statuscode.equals("S2102")) {
					// Returning true consumes the long press even when the role check shows no
					// menu. Other statuses get the listener cleared below, so a reused view does
					// not keep a menu from its earlier row.
					convertView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// 美容师或前台不弹出操作菜单
							if (!AppUtil.isBeauty() && !AppUtil.isReception()) chooseItem(infoVO.consumeid, infoVO.typecode, infoVO.statuscode);
							return true;
						}
					});
				} else
					convertView.setOnLongClickListener(null);

			} else
				AppToast.show("数据异常，请检查数据是否有误");
			return convertView;
		}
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
		}
	}

	private void showWindow() {
		if (mWindow == null) {
			// Built on first use and reused on later clicks of the filter button.
			mWindow = new BillFilterWindow(this, "1");
			mWindow.setBillFilterListener(new BillFilterWindow.BillFilterListener() {
				@Override
				public void onClick(String startDate, String endDate, String name, String type, String status, String examstatus,String storeid) {
					// Qualified with ConsumeBillActivity.this because the callback parameters
					// shadow the fields; all seven values are stored before page 1 is reloaded.
					ConsumeBillActivity.this.startDate = startDate;
					ConsumeBillActivity.this.endDate = endDate;
					ConsumeBillActivity.this.name = name;
					ConsumeBillActivity.this.type = type;
					ConsumeBillActivity.this.status = status;
					ConsumeBillActivity.this.examstatus = examstatus;
					ConsumeBillActivity.this.storeid = storeid;
					page = 1;
					execAsynQueryTypeTask();
				}
			});
		}
		
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	
	//状态为 S2103 时作废，否则撤销
	private void chooseItem(final String consumeid, final String typecode, final String statuscode){
		final String typeStr = statuscode.equals("S2103") ? "作废" : "撤销";
		// Index 0 is the action. Index 1, the cancel entry, has no case and only closes the
		// dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(new String[] { typeStr, "取消",}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					// 类型为 S1809 且状态为 S2103 时进入作废页面，否则直接提交
					if (typecode.equals("S1809") && statuscode.equals("S2103")) {
						Intent intent = new Intent(ConsumeBillActivity.this, CancelCardActivity.class);
						intent.putExtra("consumeid", consumeid);
						startActivityForResult(intent, 6160);
					} else {
						// typeStr is passed on so the success toast names the action that was
						// taken.
						cancelCardTask(consumeid, typeStr);
					}
					break;
				}
			}
		}).create();
		dialog.show();
	}
	
	private void execAsynQueryTypeTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("name", name);
		params.put("type", type);
		params.put("status", status);
		params.put("examstatus", examstatus);
		params.put("rows", String.valueOf(rows));
		params.put("page", String.valueOf(page));
		// The filter callback may supply a null storeid, which is left out of the request. The
		// other filters are sent even when empty.
		if (storeid != null){
			params.put("storeid", storeid);
		}
		// The page at send time, captured because page can change before the reply arrives, for
		// example if a second bottom-scroll fires.
		final int requestPage = page;

		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CONSUME_BILL, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {

				TypeToken<List<ConsumeBillInfoVO>> typeToken = new TypeToken<List<ConsumeBillInfoVO>>() {
				};
				// TypeToken keeps the element type that erasure would lose, so Gson builds
				// ConsumeBillInfoVO objects.
				List<ConsumeBillInfoVO> list = new Gson().fromJson(result, typeToken.getType());

				if (list != null && list.size() > 0) {
					// 查询第一页时先清空已有数据
					if (requestPage == 1 && mList != null && mList.size() != 0) mList.clear();
					mList.addAll(list);
				} else {
					// An empty page 1 empties the list. An empty later page undoes the increment:
					// a request for page 3 that returns nothing sets page back to 2, so the next
					// scroll asks for 3 again.
					if (requestPage == 1) mList.clear();
					else page--;
					if (!isfresh) {
						AppToast.show("暂无更多数据！");
						isfresh = true;
					}
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String request) {
				// Undoes a scroll increment on failure; page never drops below 1.
				if (page > 1) {
					page--;
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);
		// 6160 is this screen's request code and 6161 the result code that asks for a reload.
		if (req == 6160 && res == 6161) {
			page = 1;
			execAsynQueryTypeTask();
		}
	}
	
	private void cancelCardTask(String consumeid, final String typeStr) {

		if (loading == null) {
			// The wait dialog is created once and reused for later cancel requests.
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("consumeid", consumeid);
		params.put("detailids","");

		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.CANCEL_BILL_USED_CARD, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(ConsumeBillActivity.this, loading);
				AppToast.show(typeStr + "成功");
				// Reloads from page 1 so the changed bill shows its new status.
				page = 1;
				execAsynQueryTypeTask();
			}
			
			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(ConsumeBillActivity.this, loading);
			}
		});
	}

	@Override
	protected void onResume() {
		// Adds nothing beyond the base class.
		super.onResume();
	}

	// 收到刷新事件时重新加载第一页
	public void onEventMainThread(String info) {
		// EventBus calls this method on the main thread for posted String events. The list is
		// cleared before the request, so old rows disappear while the new first page loads.
		if (info.equals("数据刷新") && mList != null) {
			page = 1;
			mList.clear();
			execAsynQueryTypeTask();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering ends event delivery to this destroyed activity, pairing with the register
		// call in init.
		EventBus.getDefault().unregister(this);
	}
}
