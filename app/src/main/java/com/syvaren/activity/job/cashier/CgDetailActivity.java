/*
 * Fetches one bill's commission rows on open and lists them. The type extra steers both the
 * request, which gains type 1 only for a 耗卡 bill, and every row's labels. A row counts as
 * consumption when the whole bill is 耗卡 or its own type is 实耗. Such rows are labelled as consumed
 * amount and show their item count; other rows are labelled as performance, with the count row
 * hidden.
 */
package com.syvaren.activity.job.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.bill.BillDetailInfoVO;
import com.syvaren.vo.bill.BillDetail_CommissionInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The performance and commission of each staff member on one bill ("consumeid"), opened by
 * managers from the bill detail. "type" is the bill type; a "耗卡" bill is queried with type 1 and
 * its rows show the consumed amount and item count.
 */
public class CgDetailActivity extends BaseActivity {

	private List<BillDetail_CommissionInfoVO> mList = new ArrayList<BillDetail_CommissionInfoVO>();
	private MyAdapter mAdapter;
	/**
	 * Read once in init and used by both the request and the adapter.
	 */
	private String type;
	public WaitDialog loading = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_list;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		type = getIntent().getStringExtra("type");
		((TextView) findViewById(R.id.head_title)).setText("业绩明细");
		findViewById(R.id.navBack).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.id_listView);
		mAdapter = new MyAdapter(this, mList);
		listView.setAdapter(mAdapter);
		queryDetailTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.navBack) {
			finish();
		}
	}

	private void queryDetailTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("consumeid", getIntent().getStringExtra("consumeid"));
		// Any other bill type sends only consumeid.
		if ("耗卡".equals(type)) {
			params.put("type", "1");
		}
		// Built on first use and kept from then on.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_BILL_DETAIL, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// Dismissing first closes the dialog even when the reply cannot be parsed into
				// rows.
				WaitDialog.dismiss(CgDetailActivity.this, loading);
				BillDetailInfoVO vo = new Gson().fromJson(result, new TypeToken<BillDetailInfoVO>() {}.getType());
				// A null reply passes null to replaceAll, as does a bill without commissionlist.
				mAdapter.replaceAll(vo == null ? null : vo.commissionlist);
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(CgDetailActivity.this, loading);
			}
		});
	}

	private class MyAdapter extends SimpleBaseAdapter<BillDetail_CommissionInfoVO> {

		public MyAdapter(Context context, List<BillDetail_CommissionInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_billdetail_commission;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			BillDetail_CommissionInfoVO vo = getItem(position);
			TextView beautname = holder.getView(R.id.billdetail_commission_beautname);
			TextView positionText = holder.getView(R.id.billdetail_commission_position);
			TextView typeText = holder.getView(R.id.billdetail_commission_type);
			TextView commission = holder.getView(R.id.billdetail_commission_commission);
			TextView amount = holder.getView(R.id.billdetail_commission_amount);
			TextView handwork = holder.getView(R.id.billdetail_commission_handwork);
			TextView itemcount = holder.getView(R.id.billdetail_commission_itemcount);
			TextView percent = holder.getView(R.id.percent);
			// The per-row check lets a 实耗 row inside a bill that is not 耗卡 still get the
			// consumption layout.
			boolean consumed = "耗卡".equals(type) || "实耗".equals(vo.type);
			percent.setText(consumed ? "消耗金额" : "业绩金额");
			// Visibility is set both ways because rows are recycled. Setting it only for consumed
			// rows would leave a reused row's count shown or hidden from its last use.
			holder.getView(R.id.itemLayout).setVisibility(consumed ? View.VISIBLE : View.GONE);
			// The count is joined with empty text so that setText always gets a string, whatever
			// the field's type.
			itemcount.setText(vo.itemcount + "");
			beautname.setText(vo.beautname);
			positionText.setText(vo.position);
			typeText.setText(vo.type);
			// commission is shown as received, while amount and handwork go through formalMoney.
			commission.setText(vo.commission + "元");
			amount.setText(StringUtil.formalMoney(vo.amount) + "元");
			handwork.setText(StringUtil.formalMoney(vo.handwork) + "元");
			return convertView;
		}
	}
}
