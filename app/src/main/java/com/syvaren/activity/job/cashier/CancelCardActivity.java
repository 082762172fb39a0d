/*
 * Lists the card-use lines of one bill as checkable rows and submits the checked ones for voiding.
 * init binds the adapter to the shared mList and immediately requests the bill detail. The
 * response is parsed with Gson into a BillDetailInfoVO, its detaillist is appended to mList, and
 * the adapter is notified. Each row's check state lives in its VO's isCheck flag and is toggled by
 * tapping the row. Confirm collects the detail value of each checked row, posts them with
 * consumeid, and finishes with result code 6161 on success. Both requests share one lazily created
 * wait dialog.
 */
package com.syvaren.activity.job.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.bill.BillDetailInfoVO;
import com.syvaren.vo.bill.BillDetail_DetailInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CancelCardActivity extends BaseActivity {

	private String consumeid;
	private ListView mListView;
	/**
	 * Created in the constructor so the adapter can be bound to this same list before data
	 * arrives, and rows added later appear after notifyDataSetChanged without rebinding.
	 */
	private List<BillDetail_DetailInfoVO> mList;
	private MyAdapter mAdapter;

	public WaitDialog loading = null;

	public CancelCardActivity() {
		mList = new ArrayList<BillDetail_DetailInfoVO>();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cancel_card;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		this.consumeid = getIntent().getStringExtra("consumeid");
		this.findViewById(R.id.navBack).setOnClickListener(this);
		this.findViewById(R.id.id_confirm).setOnClickListener(this);
		((TextView) this.findViewById(R.id.head_title)).setText("作废");
		mListView = (ListView) findViewById(R.id.id_listView);
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		queryDetailTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:// 返回
			finish();
			break;
		case R.id.id_confirm: //提交作废消息
			cancelCardTask();
			break;

		default:
			break;
		}
	}

	private class MyAdapter extends SimpleBaseAdapter<BillDetail_DetailInfoVO> {

		public MyAdapter(Context context, List<BillDetail_DetailInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_cancel_card;
		}

		@Override
		public View getItemView(int position, View convertView,
                                ViewHolder holder) {
			final BillDetail_DetailInfoVO vo = getItem(position);

			TextView tv_name = (TextView) holder
					.getView(R.id.item_cancel_card_name);
			TextView tv_quantity = (TextView) holder
					.getView(R.id.item_cancel_card_quantity);
			final CheckBox checkBox = (CheckBox) holder
					.getView(R.id.item_cancel_card_check);

			tv_name.setText(vo.name);
			// A quantity of -99 shows the unlimited label instead of a count; any other value, for
			// example 3, shows as "3次".
			if (vo.quantity == -99) {
				tv_quantity.setText("无限次");
			} else {
				tv_quantity.setText(vo.quantity + "次");
			}
			// Set on every bind because a recycled row view may still show another item's check
			// state.
			checkBox.setChecked(vo.isCheck);

			// The whole row toggles the check, and the listener is replaced on each bind so it
			// always acts on the item now at this position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					vo.isCheck = !vo.isCheck;
					checkBox.setChecked(vo.isCheck);
				}
			});
			return convertView;
		}

	}

	private void queryDetailTask() {
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("consumeid", consumeid);
		String userToken = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, userToken,
				BeauticianCommand.QUERY_BILL_DETAIL, map,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(CancelCardActivity.this, loading);
						// 1.将doSuccess的result,用Gson解析成实体对象。
						// 2.更新页面
						TypeToken<BillDetailInfoVO> token = new TypeToken<BillDetailInfoVO>() {
						};
						Gson gson = new Gson();
						// result是String型
						BillDetailInfoVO vo = gson.fromJson(result,
								token.getType());

						// Rows are appended rather than replaced, so running the query again would
						// duplicate them; here it runs only from init.
						mList.addAll(vo.detaillist);

						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String failStr) {
						WaitDialog.dismiss(CancelCardActivity.this, loading);
					}

				});
	}

	private void cancelCardTask() {

		List<String> detailids = new ArrayList<String>();
		// Walks mList in display order, so detailids keeps the order of the checked rows.
		for (BillDetail_DetailInfoVO vo : mList) {
			if (vo.isCheck) {
				detailids.add(vo.detail);
			}
		}

		// With nothing checked, only a toast is shown and no request or dialog starts.
		if (detailids.size() == 0) {
			AppToast.show("请选择耗卡项");
		} else {

			if (loading == null) {
				loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
				loading.setCanceledOnTouchOutside(false);
			}
			WaitDialog.show(this, loading);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("consumeid", consumeid);
			map.put("detailids", detailids.toArray());
			String userToken = AppContext.getContext().getToken();
			HttpClientBase.postAsyn(this, userToken,
					BeauticianCommand.CANCEL_BILL_USED_CARD, map,
					new HttpClientBase.ResultCallback() {

						@Override
						public void doSuccess(String result) {
							WaitDialog.dismiss(CancelCardActivity.this, loading);
							AppToast.show("作废成功");

							// The caller gets 6161 only on success; leaving through navBack or
							// after a failure returns the default result.
							setResult(6161);
							finish();
						}

						@Override
						public void doFail(String failStr) {
							// On failure the dialog closes and the activity stays open with the
							// current selections kept.
							WaitDialog
									.dismiss(CancelCardActivity.this, loading);
						}

					});
		}
	}
}
