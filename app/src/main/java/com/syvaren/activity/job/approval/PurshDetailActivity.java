/*
 * Runs in one of two modes, chosen once from flag in init. New orders read the shared cart on each
 * resume, let the user pick a date and a warehouse, and post the rows with a recomputed total.
 * Existing orders load their header and rows from the server, with editing disabled. ordertype
 * maps flags 0 and 3 to KCDDLX02 and every other flag to KCDDLX03, and it is sent with both the
 * query and the save. The warehouse list is fetched once at start, so the picker offers whatever
 * has arrived by the time it is tapped.
 */
package com.syvaren.activity.job.approval;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.cost.OrdersVo;
import com.syvaren.vo.cost.PurchListVo;
import com.syvaren.vo.cost.PurshTaVo;
import com.syvaren.vo.price.PriceInfoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A purchase order of one of PurchActivity's two tabs (order types KCDDLX02 and KCDDLX03).
 * "flag" "0" or "1" makes a new order of the first or second tab: receiving warehouse, date,
 * products picked in PurshListActivity (through the shared cart SPApplication.priceInfoVOs) and a
 * remark; saving returns 10041. "3" or "4" shows the order "orderid" of that tab read-only, with
 * its total "dismount".
 */
public class PurshDetailActivity extends BaseActivity {

	private String flag;
	private boolean isNew;
	private String ordertype;
	/**
	 * Set only by the warehouse picker; while it is null, saving is refused.
	 */
	private String houseid;
	private TextView orderDate;
	private TextView houseText;
	private TextView totalText;
	private EditText remarkEdit;
	/**
	 * In new mode these rows are rebuilt from the cart on every resume, and they are what total()
	 * sums and savePurshTask sends as prods.
	 */
	private List<PurchListVo> mList = new ArrayList<PurchListVo>();
	private List<PurshTaVo> houseList = new ArrayList<PurshTaVo>();
	private MyAdapter mAdapter;
	public WaitDialog loading = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pursh_detail;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The cart is static and outlives screens, so it is emptied on entry. Otherwise products
		// picked for an earlier order would appear in this one.
		SPApplication.priceInfoVOs.clear();
		flag = getIntent().getStringExtra("flag");
		// Flags 0 and 1 open an editable new order; any other value opens the read-only view.
		isNew = flag.equals("0") || flag.equals("1");
		// For example, flag 3 gives KCDDLX02 and flag 4 gives KCDDLX03.
		ordertype = (flag.equals("0") || flag.equals("3")) ? "KCDDLX02" : "KCDDLX03";
		((TextView) findViewById(R.id.head_title)).setText(isNew ? "新建采购单" : "采购单详情");
		findViewById(R.id.navBack).setOnClickListener(this);
		orderDate = (TextView) findViewById(R.id.id_add_goods_orderdate);
		houseText = (TextView) findViewById(R.id.id_add_goods_typeshku);
		totalText = (TextView) findViewById(R.id.dismount1);
		remarkEdit = (EditText) findViewById(R.id.id_add_remark_type);
		((TextView) findViewById(R.id.id_add_person_type)).setText(AppContext.getContext().getUserVO().beautname);
		// Only the rows this screen fills stay in view.
		int[] unused = {R.id.id_add_goods_typelayout, R.id.id_add_address_typelayout, R.id.id_add_take_typelayout,
				R.id.caiName, R.id.disImage, R.id.dismount2, R.id.textView5, R.id.id_arrow3, R.id.id_arrow4};
		for (int id : unused) {
			findViewById(id).setVisibility(View.GONE);
		}
		ListView listView = (ListView) findViewById(R.id.id_add_goods_listView);
		mAdapter = new MyAdapter(this, mList);
		listView.setAdapter(mAdapter);
		if (isNew) {
			findViewById(R.id.id_add_number_typelayout).setVisibility(View.GONE);
			// New orders default to today, in the same yyyy-MM-dd form the date picker writes.
			orderDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			findViewById(R.id.id_add_goods_datelayout).setOnClickListener(this);
			findViewById(R.id.id_add_shku_typelayout).setOnClickListener(this);
			findViewById(R.id.id_add_goods_layout).setOnClickListener(this);
			findViewById(R.id.id_all_goods_confirmbtn).setOnClickListener(this);
			queryHouseTask();
		} else {
			findViewById(R.id.id_add_goods_layout).setVisibility(View.GONE);
			findViewById(R.id.id_arrow).setVisibility(View.GONE);
			findViewById(R.id.id_arrow2).setVisibility(View.GONE);
			findViewById(R.id.id_all_goods_confirmbtn).setVisibility(View.GONE);
			remarkEdit.setEnabled(false);
			// The total comes from the caller's dismount extra, not from the loaded rows.
			totalText.setText("合计     " + getIntent().getStringExtra("dismount") + "元");
			queryOrderTask();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A read-only order never touches the cart, so its server rows are left as loaded.
		if (!isNew) {
			return;
		}
		// The cart is read again after every visit to the product list.
		mList.clear();
		for (PriceInfoVO vo : SPApplication.priceInfoVOs) {
			PurchListVo item = new PurchListVo();
			item.stockid = vo.stockid;
			item.prodname = vo.name;
			item.unitname = vo.unitname;
			item.productdate = vo.productdate;
			item.expdate = vo.expdate;
			item.goodsnum = vo.number;
			item.price = vo.price;
			mList.add(item);
		}
		// Shown to two decimals: rows of 2 at 3.5 and 1 at 0.25 show 7.25.
		totalText.setText("合计     " + String.format("%.2f", total()) + "元");
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.id_add_goods_datelayout:
				dateChoose();
				break;
			case R.id.id_add_shku_typelayout:
				houseChoose();
				break;
			case R.id.id_add_goods_layout: {
				Intent intent = new Intent(this, PurshListActivity.class);
				intent.putExtra("activity", "PurshDetailActivity");
				intent.putExtra("flag", flag);
				intent.putExtra("key", "1");
				// Started without asking for a result: the picked products come back only through
				// the shared cart, which onResume reads.
				startActivity(intent);
			}
			break;
			case R.id.id_all_goods_confirmbtn:
				savePurshTask();
				break;
		}
	}

	private void dateChoose() {
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, hence the +1. Padding keeps the yyyy-MM-dd form; for
				// example, month index 2 and day 5 give -03-05.
				orderDate.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void houseChoose() {
		// If no warehouses have loaded yet, the dialog has no items and nothing can be chosen.
		CharSequence[] names = new CharSequence[houseList.size()];
		for (int i = 0; i < houseList.size(); i++) {
			names[i] = houseList.get(i).name;
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The id is what saving sends; the name is only shown.
				houseid = houseList.get(which).houseid;
				houseText.setText(houseList.get(which).name);
			}
		}).create().show();
	}

	/** The warehouses an order can be received into. */
	private void queryHouseTask() {
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CHECK_DETAIL, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// The reply is a JSON array of warehouses. A null parse leaves the list empty
				// rather than keeping earlier entries.
				List<PurshTaVo> list = new Gson().fromJson(result, new TypeToken<List<PurshTaVo>>() {}.getType());
				houseList.clear();
				if (list != null) {
					houseList.addAll(list);
				}
			}

			@Override
			public void doFail(String request) {
			}
		});
	}

	private void queryOrderTask() {
		showLoading();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderid", getIntent().getStringExtra("orderid"));
		params.put("ordertype", ordertype);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_PURSH_INFO, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// The dialog is dismissed first, so it closes whatever the reply holds.
				WaitDialog.dismiss(PurshDetailActivity.this, loading);
				PurshTaVo vo = new Gson().fromJson(result, new TypeToken<PurshTaVo>() {}.getType());
				// Only the first order of the reply fills the header; the rows come from
				// purchaseList either way.
				if (vo.orders != null && vo.orders.size() > 0) {
					OrdersVo order = vo.orders.get(0);
					((TextView) findViewById(R.id.id_add_number_typename)).setText(order.orderno);
					orderDate.setText(order.orderdate);
					houseText.setText(order.housename);
					((TextView) findViewById(R.id.id_add_goods_type)).setText(order.suppliername);
					// When the order has no opener name, the current user's name set in init
					// stays.
					if (order.drawername != null) {
						((TextView) findViewById(R.id.id_add_person_type)).setText(order.drawername);
					}
					remarkEdit.setText(order.remark);
				}
				mAdapter.replaceAll(vo.purchaseList);
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(PurshDetailActivity.this, loading);
			}
		});
	}

	/**
	 * Number times price summed over the order's rows.
	 */
	private double total() {
		double total = 0;
		for (PurchListVo item : mList) {
			// goodsnum and price are numeric strings; for example, 3 at 12.5 adds 37.5.
			total += Double.parseDouble(item.goodsnum) * Double.parseDouble(item.price);
		}
		return total;
	}

	private void savePurshTask() {
		// These checks run before the loading dialog, so a rejected save shows only its toast.
		if (houseid == null) {
			AppToast.show("请选择收货仓库");
			return;
		}
		if (mList.size() == 0) {
			AppToast.show("请添加产品");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ordertype", ordertype);
		params.put("houseid", houseid);
		params.put("orderdate", orderDate.getText().toString());
		params.put("remark", remarkEdit.getText().toString());
		params.put("prods", mList);
		// disamount is recomputed from the rows at save time, not read from the shown text.
		params.put("disamount", total());
		showLoading();
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_PURSH, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(PurshDetailActivity.this, loading);
				AppToast.show("处理成功");
				// Result code 10041 tells the screen that started this one that an order was
				// saved.
				setResult(10041);
				finish();
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(PurshDetailActivity.this, loading);
			}
		});
	}

	private void showLoading() {
		// The dialog is built once and reused by both requests.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
	}

	private class MyAdapter extends SimpleBaseAdapter<PurchListVo> {

		public MyAdapter(Context context, List<PurchListVo> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return android.R.layout.simple_list_item_2;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			PurchListVo vo = getItem(position);
			TextView nameText = holder.getView(android.R.id.text1);
			TextView numberText = holder.getView(android.R.id.text2);
			nameText.setText(vo.prodname);
			// A missing unit shows as nothing, giving 2 × 3.5元 instead of 2null × 3.5元.
			numberText.setText(vo.goodsnum + (vo.unitname == null ? "" : vo.unitname) + " × " + vo.price + "元");
			return convertView;
		}
	}
}
