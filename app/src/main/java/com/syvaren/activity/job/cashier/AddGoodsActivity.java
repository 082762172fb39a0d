/*
 * Lets the user fill in a goods order with a receiver, a date and product rows, or view an order
 * already saved. init reads orderid, title and flag from the intent. A nonzero orderid switches to
 * read-only view and loads the order; otherwise flag "0" and "1" choose between the 领用人 form and
 * the 退领人 form with a warehouse, and "2" or any other value gives a locked layout with the order
 * number row. In entry mode, onResume rebuilds the rows from the shared SPApplication.priceInfoVOs
 * selection whenever the screen comes back, and the row editors in MyAdapter update that shared
 * list and the local rows at the same position. saveUseGoodsTask posts the rows and their total to
 * the command chosen by flag, and on success finishes with result 10051.
 */
package com.syvaren.activity.job.cashier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.job.approval.PurshListActivity;
import com.syvaren.activity.job.staff.StaffActivity;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.ExtendedEditText;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.bill.GoodsListDetail;
import com.syvaren.vo.bill.UsingGoodsInfoVO;
import com.syvaren.vo.cost.PurshTaVo;
import com.syvaren.vo.price.PriceInfoVO;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddGoodsActivity extends BaseActivity{
	
	private TextView orderDate;
	private Button confirm;
	private EditText remarkEdit;
	
	/**
	 * Rows shown by the adapter. In entry mode it is replaced by a new list on every onResume; in
	 * view mode it is filled in place from the server. In entry mode it stays index-aligned with
	 * priceInfoVOs.
	 */
	private List<GoodsListDetail> mList;
	
	/**
	 * Last row bound by getItemView. It changes with every row drawn, so the row listeners read
	 * mList by position instead of using this field.
	 */
	private GoodsListDetail vo;
	/**
	 * Running order total in float. Edits to a row recompute it from price times goodsnum; the
	 * plus and minus buttons shift it by one unit price.
	 */
	private Float detailNum;
	private ListView mListView;
	private MyAdapter mAdapter;
	
	private String orderDateStr;//订单日期
	private String receiptorid;//领用人id
	private String title;
	/**
	 * Form kind from the intent, compared as the strings "0", "1", "2", with any other value
	 * handled as the last case.
	 */
	private String flag;

	/**
	 * Nonzero means an existing order is being viewed; 0, the intent default, means a new order.
	 */
	private long orderid;
	/**
	 * After onResume this refers to the same list object as SPApplication.priceInfoVOs, so
	 * removals and edits made through it change the shared selection.
	 */
	private List<PriceInfoVO> priceInfoVOs = new ArrayList<PriceInfoVO>();
	
	private TextView disText1;
	private TextView disText2;
	
	/**
	 * Warehouse names for the picker, filled by queryGoodsInfoDTask; houidList holds the matching
	 * id at the same index.
	 */
	private List<CharSequence> charSequences2 = new ArrayList<CharSequence>();
	private List<String> houidList = new ArrayList<String>();
	/**
	 * Total sent as disamount, summed in double from costprice times goodsnum at submit time.
	 */
	private double allNum;
	/**
	 * Warehouse id picked in typeChoose; it is null until a pick is made, and a flag "1" submit is
	 * refused while it is null.
	 */
	private String houseid;
	private TextView shKuText;
	
	/**
	 * Holds 1 while the staff picker is open; the next onResume resets it to 0 and skips its
	 * rebuild.
	 */
	private int inlogo;//是否跳转页面标识
	/**
	 * Command id passed to postAsyn, set from flag in saveUseGoodsTask.
	 */
	private int url;
	
	/**
	 * Created by whichever request runs first and reused by the others.
	 */
	public WaitDialog loading = null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_pursh_detail;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Empties the shared selection so the first onResume starts with no rows.
		SPApplication.priceInfoVOs.clear();
		
		Intent intent = getIntent();
		orderid = intent.getLongExtra("orderid", 0);
		title = intent.getStringExtra("title");
		mList = new ArrayList<GoodsListDetail>();
		flag = intent.getStringExtra("flag");
		
		shKuText = (TextView) findViewById(R.id.id_add_goods_typeshku);
		((TextView)findViewById(R.id.head_title)).setText(title);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_add_goods_layout).setOnClickListener(this);
		findViewById(R.id.caiName).setVisibility(View.GONE);
		
		disText1 = (TextView) findViewById(R.id.dismount1);
		disText2 = (TextView) findViewById(R.id.dismount2);
		remarkEdit = (EditText)findViewById(R.id.id_add_remark_type);
		((TextView)findViewById(R.id.id_add_person_type)).setText(AppContext.getContext().getUserVO().beautname);
		confirm = (Button) findViewById(R.id.id_all_goods_confirmbtn);
		// mList was just created empty, so this always clears the listener; onResume attaches it
		// later.
		if (mList.size() == 0) {
			confirm.setOnClickListener(null);
		} else {
			confirm.setOnClickListener(this);
		}
		//当前的系统日期
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");       
		Date curDate=new Date(System.currentTimeMillis());//获取当前时间       
		orderDateStr = sDateFormat.format(curDate);  
		orderDate = (TextView)findViewById(R.id.id_add_goods_orderdate);
		
		mListView = (ListView) findViewById(R.id.id_add_goods_listView);
		
		findViewById(R.id.id_add_goods_typelayout).setVisibility(View.GONE);
		findViewById(R.id.id_add_address_typelayout).setVisibility(View.GONE);
		
		// View mode hides the add, arrow and confirm controls and loads the saved order; entry
		// mode makes the date row open the picker instead.
		if (orderid != 0) {
			findViewById(R.id.id_add_goods_layout).setVisibility(View.GONE);
			findViewById(R.id.id_arrow).setVisibility(View.GONE);
			findViewById(R.id.id_arrow2).setVisibility(View.GONE);
			confirm.setVisibility(View.GONE);
			queryGoodsInfoTask();
		} else {
			findViewById(R.id.id_add_goods_datelayout).setOnClickListener(this);
			orderDate.setText(orderDateStr);
		}
		// Only flag "0" and "1" leave the receiver row clickable, and only "1" loads warehouse
		// names for its picker; "2" and any other value lock the remark and differ only in the
		// label and the warehouse row.
		if (flag.equals("0")) {
			findViewById(R.id.disImage).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tuili)).setText("领用人");
			findViewById(R.id.id_add_shku_typelayout).setVisibility(View.GONE);
			findViewById(R.id.id_add_take_typelayout).setOnClickListener(this);
		} else if (flag.equals("1")) {
			findViewById(R.id.disImage).setVisibility(View.GONE);
			findViewById(R.id.textView5).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tuili)).setText("退领人");
			findViewById(R.id.id_add_shku_typelayout).setOnClickListener(this);
			findViewById(R.id.id_add_take_typelayout).setOnClickListener(this);
			queryGoodsInfoDTask();
		} else if(flag.equals("2")){
			findViewById(R.id.disImage).setVisibility(View.GONE);
			findViewById(R.id.textView5).setVisibility(View.GONE);
			findViewById(R.id.id_add_number_typelayout).setVisibility(View.VISIBLE);
			findViewById(R.id.id_add_shku_typelayout).setVisibility(View.GONE);
			findViewById(R.id.id_arrow3).setVisibility(View.GONE);
			findViewById(R.id.id_arrow4).setVisibility(View.GONE);
			remarkEdit.setEnabled(false);
			((TextView)findViewById(R.id.tuili)).setText("领用人");
			findViewById(R.id.id_add_take_typelayout).setOnClickListener(null);
		}else{
			findViewById(R.id.disImage).setVisibility(View.GONE);
			findViewById(R.id.textView5).setVisibility(View.GONE);
			findViewById(R.id.id_add_number_typelayout).setVisibility(View.VISIBLE);
			findViewById(R.id.id_arrow3).setVisibility(View.GONE);
			findViewById(R.id.id_arrow4).setVisibility(View.GONE);
			remarkEdit.setEnabled(false);
			((TextView)findViewById(R.id.tuili)).setText("退领人");
			findViewById(R.id.id_add_take_typelayout).setOnClickListener(null);
		}
		SPApplication.mList.clear();
		// The adapter wraps this mList object. View mode keeps it, because onResume returns early
		// there and queryGoodsInfoTask refills the list in place.
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_all_goods_confirmbtn:
			saveUseGoodsTask();
			break;		
		case R.id.id_add_goods_datelayout:					
			orderDateChoose();					
			break;			
		case R.id.id_add_take_typelayout:
			// Makes the onResume that runs on return from the picker keep the current rows. The
			// picked staff member comes back through result code 10031.
			inlogo = 1;
			Intent intent = new Intent(AddGoodsActivity.this, StaffActivity.class);
			intent.putExtra("activity", "AddGoodsActivity");
			startActivityForResult(intent,10030);			
			break;
		case R.id.id_add_shku_typelayout:
			// Offers the names loaded by queryGoodsInfoDTask; until that reply arrives the array
			// is empty.
			CharSequence[] sequences2=charSequences2.toArray(new CharSequence[charSequences2.size()]);
			typeChoose(sequences2);
			break;
		case R.id.id_add_goods_layout:
			Intent intent1 = new Intent(this,PurshListActivity.class);
			intent1.putExtra("activity", "AddGoodsActivity");
			intent1.putExtra("flag",flag);
			// Sends key "1" for flag "0" and key "0" for flag "1"; other flags send no key.
			if (flag.equals("0")) {
				intent1.putExtra("key", "1");
			}else if(flag.equals("1")){
				intent1.putExtra("key", "0");
			}
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10031 is handled, whatever the request code. A missing beautid falls
		// back to 0, which makes receiptorid "0".
		if(resultCode==10031){
			((TextView)findViewById(R.id.id_add_goods_type)).setText(data.getStringExtra("beautname"));
			receiptorid = String.valueOf(data.getIntExtra("beautid", 0));
		}
	}

	//选择日期	
	private void orderDateChoose(){
		// The picker always opens on today, not on the last date picked.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog dpDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so 0 is written "01"; a day of 5 is written
						// "05".
						orderDateStr = year + "-"
								+ String.format("%02d", (monthOfYear + 1)) + "-"
								+ String.format("%02d", dayOfMonth);
						orderDate.setText(orderDateStr);
					}
				}, calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH));
		dpDialog.setCancelable(true);
		dpDialog.setCanceledOnTouchOutside(true);
		dpDialog.show();
	}

	//查看物品详情
	private void queryGoodsInfoTask(){

		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderid", orderid);
		String token=AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this,token,BeauticianCommand.QUERY_GOODS_INFO, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {	
				WaitDialog.dismiss(AddGoodsActivity.this, loading);
				// The reply carries the header fields and prods, the saved rows.
				Type type = new TypeToken<UsingGoodsInfoVO>(){}.getType();
				UsingGoodsInfoVO vo = new Gson().fromJson(result, type);
				
				disText1.setText("合计     "+vo.disamount+"元");
				disText1.setVisibility(View.VISIBLE);
				orderDate.setText(vo.orderdate);
				if (vo.drawername!=null) {
					((TextView)findViewById(R.id.id_add_person_type)).setText(vo.drawername);
				}
				if (vo.housename!=null) {
					shKuText.setText(vo.housename);
				}
				((TextView)findViewById(R.id.id_add_number_typename)).setText(vo.receiveno);
				((TextView)findViewById(R.id.id_add_goods_type)).setText(vo.receiptorname);
				if (vo.remark!=null) {
					remarkEdit.setText(vo.remark+"  ");
				} else {
					remarkEdit.setText("  ");
				}
				// Replaces the contents rather than the list object, so the adapter built in init
				// goes on showing mList.
				mList.clear();
				mList.addAll(vo.prods);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(AddGoodsActivity.this, loading);
			}
		});
		
	}
	
	//提交添加
	private void saveUseGoodsTask() {

		
		
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		// The wait dialog is shown after the checks below. A missing receiver or a missing
		// warehouse shows a toast and sends no request.
		Map<String, Object> params = new HashMap<String, Object>();
		// receiptorid stays null until a staff member is picked in StaffActivity.
		if (receiptorid == null) {
			AppToast.show("请输入领用人");
		}else {
			params.put("receiptor", receiptorid);
			params.put("remark", remarkEdit.getText().toString());
			params.put("orderdate",orderDateStr);
			params.put("prods", mList);
			// Total in double, for example rows of 12.5 x 2 and 3.0 x 1 give 28.0.
			allNum = 0;
			for (int i = 0; i < mList.size(); i++) {
				allNum += mList.get(i).costprice*mList.get(i).goodsnum;				
			}			
			params.put("disamount", allNum);
			String token=AppContext.getContext().getToken();
			// Only flag "0" and "1" set url here, and flag "1" also needs a warehouse.
			if (flag.equals("0")) {
				url = BeauticianCommand.SAVE_USE_GOODS;
			}else if (flag.equals("1")) {
				if (houseid == null) {
					AppToast.show("请输入收货仓库");
					return;
				}
				params.put("houseid",houseid);
				url = BeauticianCommand.SAVE_USED_GOODS;
			}
			WaitDialog.show(this, loading);
			HttpClientBase.postAsyn(this,token,url,params, new HttpClientBase.ResultCallback() {
				@Override
				public void doSuccess(String result) {

					WaitDialog.dismiss(AddGoodsActivity.this, loading);
					AppToast.show("处理成功");
					// Result 10051 tells the caller the order was saved.
					setResult(10051);
					finish();
					
				}
				@Override
				public void doFail(String request) {

					WaitDialog.dismiss(AddGoodsActivity.this, loading);
					
				}
			});
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Back from the staff picker: keep the rows as they are.
		if (inlogo == 1) {
			inlogo = 0;			
			return;
		}		
		// View mode rows come from the server, not from the shared selection.
		if (orderid != 0) {
			return;
		}
		priceInfoVOs = new ArrayList<PriceInfoVO>();
		// From here priceInfoVOs and the shared list are the same object.
		priceInfoVOs = SPApplication.priceInfoVOs;
		// A new list object, so a new adapter is set at the end to show it.
		mList = new ArrayList<GoodsListDetail>();
		detailNum = 0.0f;
		
		// With no selection the total is hidden, but confirm is still enabled.
		if (priceInfoVOs.size() == 0) {	  
			disText1.setVisibility(View.GONE);
			confirm.setOnClickListener(this);
		} else {
			for (int i = 0; i < priceInfoVOs.size(); i++) {
				GoodsListDetail goodsListDetail = new GoodsListDetail();
				goodsListDetail.prodid = priceInfoVOs.get(i).prodid;
				goodsListDetail.prodname = priceInfoVOs.get(i).name;
				// The selection's price becomes costprice and its unitprice becomes price. A null
				// unitprice leaves price unset here.
				goodsListDetail.costprice = Double.parseDouble(priceInfoVOs.get(i).price);
				if (priceInfoVOs.get(i).unitprice!=null) {
					goodsListDetail.price = Double.parseDouble(priceInfoVOs.get(i).unitprice);
				}
				if (priceInfoVOs.get(i).curstocknum!=null) {
					// A curstocknum that is not a number shows a toast and returns before the new
					// adapter is set.
					try {
						goodsListDetail.curstocknum = Double.parseDouble(priceInfoVOs.get(i).curstocknum);
					} catch (Exception e) {
						AppToast.show("产品异常处理，请查看产品是否正确");
						return;
					}
				}
				if (priceInfoVOs.get(i).stockid!=null) {
					goodsListDetail.stockid = priceInfoVOs.get(i).stockid;
				}				
				goodsListDetail.unitname = priceInfoVOs.get(i).unitname;			
				// number is the quantity text held in the selection.
				goodsListDetail.goodsnum = Float.valueOf(priceInfoVOs.get(i).number);
				// Adds goodsnum times costprice in float, so 2 x 12.5 and 1 x 3.0 show "合计
				// 28.0元".
				detailNum = detailNum + goodsListDetail.goodsnum*(Float.parseFloat(goodsListDetail.costprice+""));
				mList.add(goodsListDetail);
			}
			findViewById(R.id.dismount1).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.dismount1)).setText("合计     "+detailNum+"元");
			confirm.setOnClickListener(this);
		}
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
	}

	private void queryGoodsInfoDTask() {
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		String token=AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this,token,BeauticianCommand.QUERY_CHECK_DETAIL,  new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {	
				WaitDialog.dismiss(AddGoodsActivity.this, loading);
				Type type = new TypeToken<List<PurshTaVo>>(){}.getType();				
				List<PurshTaVo> vo =  new Gson().fromJson(result, type);
				// Appends to both lists in one loop, keeping names and ids at the same index. It
				// runs once from init, so the lists are not cleared first.
				for (int i = 0; i < vo.size(); i++) {
					charSequences2.add(vo.get(i).name);
					houidList.add(vo.get(i).houseid);
				}
			}
			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(AddGoodsActivity.this, loading);
			}
		});		
	}
	
	/**
	 * The tapped index picks the name shown and the id at the same index in houidList.
	 */
	private void typeChoose(final CharSequence[] items){		
		AlertDialog dia = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				shKuText.setText(items[item]);
				houseid = houidList.get(item);
			}
		}).create();
		dia.show();
	}
	
	/**
	 * Binds one GoodsListDetail per row and wires its editors. Each listener captures position and
	 * writes to mList and priceInfoVOs at that index, so both lists must keep the same length and
	 * order.
	 */
	private class MyAdapter extends SimpleBaseAdapter<GoodsListDetail> {
		public MyAdapter(Context context, List<GoodsListDetail> data) {
			super(context, data);

		}

		@Override
		public int getItemResource() {
			return R.layout.item_add_goods;
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			vo = getItem(position);			
			final TextView productName = (TextView) holder.getView(R.id.id_add_goods_prodname);
			final TextView goodsNum = (TextView) holder.getView(R.id.id_add_goods_goodsnum);
			TextView currentStockNum = (TextView) holder.getView(R.id.id_add_goods_curstocknum);
			final ExtendedEditText price = (ExtendedEditText) holder.getView(R.id.id_add_goods_price);
			final Button item_reduce = (Button) holder.getView(R.id.item_reduce);
			final ExtendedEditText item_number = (ExtendedEditText) holder.getView(R.id.item_number);
			final Button item_increase = (Button) holder.getView(R.id.item_increase);
			final ImageView imageView = (ImageView) holder.getView(R.id.inImage);
			
			productName.setText(vo.prodname);
			// The stock count is shown only for flag "0".
			if (flag.equals("1")||flag.equals("3")||flag.equals("2")) {
				currentStockNum.setVisibility(View.GONE);
			}
			// Only flags "0" and "1" show the delete image and the price and quantity editors. The
			// findViewById call here acts on the activity's disImage, not on the row.
			if (flag.equals("0")||flag.equals("1")){
				holder.getView(R.id.inImage).setVisibility(View.VISIBLE);
				goodsNum.setVisibility(View.GONE);
				findViewById(R.id.disImage).setVisibility(View.INVISIBLE);
				price.setEnabled(true);
				item_number.setEnabled(true);
				holder.getView(R.id.id_goodlist_chooselayout).setVisibility(View.VISIBLE);
			}
			// View mode shows the saved receivenum and price. Entry mode shows goodsnum and
			// costprice and copies costprice into price, so totals recomputed from price agree
			// with the initial one.
			if (orderid!=0) {
				goodsNum.setText(""+vo.receivenum+vo.unitname);
				price.setText(""+vo.price);
			}else{
				if (vo.unitname!=null) {
					goodsNum.setText(""+vo.goodsnum+vo.unitname);
					item_number.setText(""+vo.goodsnum);
				}else{
					goodsNum.setText(""+vo.goodsnum);
					item_number.setText(""+vo.goodsnum);	
				}		
				price.setText(""+vo.costprice);
				vo.price = vo.costprice;
			}
			if (vo.unitname!=null) {
				currentStockNum.setText("库存"+vo.curstocknum+vo.unitname);
			}else{
				currentStockNum.setText("库存"+vo.curstocknum);
			}		
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					// Removes the row at position from both lists. Because priceInfoVOs is the
					// shared list, the next onResume does not bring the row back.
					priceInfoVOs.remove(priceInfoVOs.get(position));
					mList.remove(mList.get(position));
					if (mList.size() == 0) {
						disText1.setVisibility(View.GONE);
					} else {
						// Recomputes from price, for example rows of 12.5 x 3 and 3.0 x 1 give
						// 40.5.
						detailNum = 0.0f;
						for (int i = 0; i < mList.size(); i++) {
							Float floatTemp = detailNum;
							Float floatTemp2 = Float.parseFloat(mList.get(i).price+"");
							detailNum = mList.get(i).goodsnum*floatTemp2+floatTemp;
						}							
						((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum)+"元");
					}
					notifyDataSetChanged();
				}
			});
			
			price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// A watcher is added on every focus gain, and the else branch calls
					// clearTextChangedListeners when focus is lost.
					if (price.hasFocus()) {
						price.addTextChangedListener(new TextWatcher(){

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {								
								
							}

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {								
								
							}

							@Override
							public void afterTextChanged(Editable s) {	
								// Empty text or a lone "." resets the field to "0.0", which fires
								// this watcher again with a number.
								if (!s.toString().equals("")&&!s.toString().equals(".")) {
									// Writes the value to price and costprice on the row and on
									// the shared entry, so both the submitted total and the rows
									// rebuilt in onResume use it.
									mList.get(position).price = Double.parseDouble(s.toString());
									mList.get(position).costprice = Double.parseDouble(s.toString());
									priceInfoVOs.get(position).price = ""+Double.parseDouble(s.toString());
									priceInfoVOs.get(position).unitprice = ""+Double.parseDouble(s.toString());
									// The total is refreshed only for flags "0" and "1".
									if (flag.equals("0")||flag.equals("1")) {
										detailNum = 0.0f;
										for (int i = 0; i < mList.size(); i++) {
											Float floatTemp = detailNum;
											Float floatTemp2 = Float.parseFloat(mList.get(i).price+"");
											detailNum = mList.get(i).goodsnum*floatTemp2+floatTemp;
										}							
										((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum)+"元");
										findViewById(R.id.dismount1).setVisibility(View.VISIBLE);
									}
								}else{
									price.setText("0.0");
								}									
							}
							
						});
					}else{
						price.clearTextChangedListeners();
					}
					
				}			
				
			});
			item_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (item_number.hasFocus()) {
						item_number.addTextChangedListener(new TextWatcher(){

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
								
								
							}

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
								
								
							}

							@Override
							public void afterTextChanged(Editable s) {
								// Empty text or a lone "." resets the field to "1.0", which fires
								// this watcher again with a number.
								if (!s.toString().equals("")&&!s.toString().equals(".")) {
									mList.get(position).goodsnum = 
											Float.parseFloat(s.toString());
									priceInfoVOs.get(position).number=""+mList.get(position).goodsnum;
									// The total is refreshed only for a quantity above 0.
									if (!mList.get(position).goodsnum.equals("")&&mList.get(position).goodsnum>0) {
										detailNum = 0.0f;
										for (int i = 0; i < mList.size(); i++) {
											Float floatTemp = detailNum;
											Float floatTemp2 = Float.parseFloat(mList.get(i).price+"");
											detailNum = mList.get(i).goodsnum*floatTemp2+floatTemp;
										}							
										((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum)+"元");
									}
								}else {
									item_number.setText("1.0");
								}									
							}
													
						});
					}else{
						item_number.clearTextChangedListeners();
					}
				}			
				
			});
			
			item_increase.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					// Adds one unit price to the running total instead of recomputing, for example
					// quantity "2.0" at 12.5 becomes 3.0 and a total of 25.0 becomes 37.5.
					item_number.setEnabled(false);
					((TextView)findViewById(R.id.dismount1)).setText("合计     "+(Float.parseFloat(mList.get(position).price+"")+detailNum)+"元");					
					detailNum = detailNum+Float.parseFloat(mList.get(position).price+"");
					mList.get(position).goodsnum = 
							Float.parseFloat(item_number.getText().toString())+1;
					// Keeps the shared entry's quantity in step, so onResume rebuilds the same
					// count.
					priceInfoVOs.get(position).number=""+mList.get(position).goodsnum;
					item_number.setText(""+mList.get(position).goodsnum);
					item_number.setEnabled(true);
				}
			});
			
			item_reduce.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					item_number.setEnabled(false);					
					String f="";
					// Going down from 1.0 keeps 1.0 and leaves the total as it is. Otherwise one
					// unit price is taken off, for example "3.0" at 12.5 becomes 2.0 and 37.5
					// becomes 25.0.
					if ((String.valueOf(Float.parseFloat(item_number.getText().toString())-1).equals("0.0"))) {
						f="1.0";
						((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum)+"元");
					}else{
						f=String.valueOf(Float.parseFloat(item_number.getText().toString())-1);	
						((TextView)findViewById(R.id.dismount1)).setText("合计     "
								+(detailNum-Float.parseFloat(mList.get(position).price+""))+"元");
						detailNum = detailNum-Float.parseFloat(mList.get(position).price+"");
					}				
									
					mList.get(position).goodsnum = 
							Float.parseFloat(f);
					// Keeps the shared entry's quantity in step with the row.
					priceInfoVOs.get(position).number=""+mList.get(position).goodsnum;
					item_number.setText(""+mList.get(position).goodsnum);
					item_number.setEnabled(true);
				}
			});
			
			return convertView;
		}
	}


	
}
