/*
 * Shows one customer card's details, loads them from the server, lets permitted users edit
 * amounts, counts and the start date, and then submits the edited values. init reads custid,
 * detailid and the card type code from the intent and shows or hides rows by card type and user
 * type. It then starts up to three async queries, which fill the header fields and two row lists.
 * Edits arrive in three ways: through onActivityResult from ModifyPhoneActivity, through the date
 * picker, or through text watchers on list rows. Each edit writes into the activity's value fields
 * or into the list items, and the confirm button posts all of them in one save request. The
 * requests share one wait dialog, the loading field.
 */
package com.syvaren.activity.custom;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.ConDetailActivity;
import com.syvaren.activity.ModifyPhoneActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.ExtendedEditText;
import com.syvaren.view.NoScrollListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.service.CardDetailInfo;
import com.syvaren.vo.service.ServiceInfoVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardDetailActivity extends BaseActivity {

	/**
	 * 卡项明细界面
	 */

	public static final String CARD_TYPE = "VIP";
	/**
	 * The used-count view; onActivityResult reads its text to recompute sytimes after the total
	 * count changes.
	 */
	private TextView usedtimes;
	private NoScrollListView mListView;
	private ServiceListAdapter mAdapter;
	/**
	 * Service rows from the service-list query, shown with adapter mode 1 and sent as
	 * serviceInfoList on save; the row text watchers change these items in place.
	 */
	private List<ServiceInfoVO> mList = new ArrayList<ServiceInfoVO>();
	private LinearLayout buyDate, buyAmount, buyTime, giftAmount, giftsyAmount;
	private String detailid, goodstype;
	/**
	 * Editable card values, seeded by updateView and sent by execAsynCardInfoTask; startdate is
	 * kept with hyphens between year, month and day.
	 */
	public String custid, startdate;
	public double times, price, syamount, buyamount, sytimes;
	/**
	 * Set from the card query and from request codes 330 and 331, but sent on save only for type
	 * S2507.
	 */
	private double giftamount, giftsyamount;
	private RelativeLayout checkDetail;
	private Button confirm;

	// 折扣卡
	private NoScrollListView cListView;
	/**
	 * Discount rows, filled only for type S2507, shown with adapter mode 2 and sent as
	 * discountList when not empty.
	 */
	private List<ServiceInfoVO> cList = new ArrayList<ServiceInfoVO>();
	private ServiceListAdapter cAdapter;
    private TextView cardType;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_card_detail;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		custid = getIntent().getStringExtra("custid");
		detailid = getIntent().getStringExtra("detailid");
		goodstype = getIntent().getStringExtra(CARD_TYPE);
		cardType = (TextView) findViewById(R.id.cardType);
		cListView = (NoScrollListView) findViewById(R.id.id_card_discount_listView);
		TextView titleText = (TextView) findViewById(R.id.head_title);
		titleText.setText("卡项明细");
		findViewById(R.id.navBack).setOnClickListener(this);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);

		checkDetail = (RelativeLayout) findViewById(R.id.check_detail);
		checkDetail.setOnClickListener(this);

		buyDate = (LinearLayout) findViewById(R.id.buydate);
		buyAmount = (LinearLayout) findViewById(R.id.buyamount);
		giftAmount = (LinearLayout) findViewById(R.id.giftamount);
		giftsyAmount = (LinearLayout) findViewById(R.id.giftsyamount);
		buyTime = (LinearLayout) findViewById(R.id.id_card_detail_totalTimes_layout);
		usedtimes = (TextView) findViewById(R.id.id_card_detail_usedTimes);

		// Types S2502 and S2507 hide the total and used count rows. Only S2507 then shows the
		// discount header and list; every other type keeps them hidden.
		if (goodstype.equals("S2502") || goodstype.equals("S2507")) {
			findViewById(R.id.id_card_detail_totalTimes_layout).setVisibility(View.GONE);
			findViewById(R.id.id_card_detail_totalTimes_line).setVisibility(View.GONE);
			findViewById(R.id.id_card_detail_usedTimes_layout).setVisibility(View.GONE);
			findViewById(R.id.id_card_detail_usedTimes_line).setVisibility(View.GONE);
			if (goodstype.equals("S2507")) {
                cardType.setVisibility(View.VISIBLE);
                cListView.setVisibility(View.VISIBLE);
            } else {
                cardType.setVisibility(View.GONE);
                cListView.setVisibility(View.GONE);
            }
		}else{
		    cardType.setVisibility(View.GONE);
		    cListView.setVisibility(View.GONE);
        }
		
		mListView = (NoScrollListView) findViewById(R.id.id_card_detail_listView);
		// One adapter class serves both lists; its third argument picks the row mode, 1 for
		// service rows and 2 for discount rows.
		mAdapter = new ServiceListAdapter(CardDetailActivity.this, mList, 1);
		mListView.setAdapter(mAdapter);
		cAdapter = new ServiceListAdapter(CardDetailActivity.this, cList, 2);
		cListView.setAdapter(cAdapter);
		// The queries start back to back and share the loading dialog, and each callback dismisses
		// it, so it closes at the first reply to arrive.
		execAsynQueryInfoTask();
		execAsynInfoInfoTask();
		// The discount query runs only for S2507, so for other types cList stays empty and no
		// discountList is sent.
		if(goodstype.equals("S2507")) {
			execAsynSerInfoTask();
		}
		if (goodstype.equals("S2507")) {
			findViewById(R.id.giftview).setVisibility(View.VISIBLE);
			findViewById(R.id.giftamount).setVisibility(View.VISIBLE);
			findViewById(R.id.giftsyview).setVisibility(View.VISIBLE);
			findViewById(R.id.giftsyamount).setVisibility(View.VISIBLE);
		}
		// 店长才可修改
		if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId()) || AppContext.getContext().getUserType().equals("S1213")) {
			// Reached only for users whose type matches the Master id or "S1213"; the adapter
			// repeats this check to allow row editing.
			confirm.setVisibility(View.VISIBLE);
			findViewById(R.id.amountImage).setVisibility(View.VISIBLE);
			buyDate.setOnClickListener(this);
			buyAmount.setOnClickListener(this);
			giftAmount.setOnClickListener(this);
			giftsyAmount.setOnClickListener(this);
			findViewById(R.id.syamount).setOnClickListener(this);
			buyTime.setOnClickListener(this);
			findViewById(R.id.timesImage).setVisibility(View.VISIBLE);
			findViewById(R.id.buyImage).setVisibility(View.VISIBLE);
			findViewById(R.id.usedImage).setVisibility(View.GONE);

			// Inside the editing branch, S2504 hides the onlyamount row and S2505 hides the
			// used-count row; other types get no extra changes.
			if (goodstype.equals("S2507")) {
				// 折扣卡
			} else if (goodstype.equals("S2504")) {
				// 单项卡
				findViewById(R.id.onlyamount).setVisibility(View.GONE);
				findViewById(R.id.onlyamount).setOnClickListener(this);
				findViewById(R.id.timesImage).setVisibility(View.VISIBLE);
				findViewById(R.id.usedImage).setVisibility(View.GONE);
			} else if (goodstype.equals("S2505")) {
				// 疗程卡
				findViewById(R.id.id_card_detail_usedTimes_layout).setVisibility(View.GONE);
			} else {
				// 次卡
			}
		} else {
			// 非店长
			findViewById(R.id.giftview).setVisibility(View.GONE);
			// For other users the gift views are hidden, and the clickable rows get no listeners,
			// so the header values stay read-only.
			findViewById(R.id.giftsyview).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each editable row opens ModifyPhoneActivity with a key extra and its own request code.
		// onActivityResult maps the codes back to fields: 324 buyamount, 330 giftamount, 331
		// giftsyamount, 329 price, 325 syamount, 327 times.
		switch (v.getId()) {
		case R.id.confirm:
			// Nothing reaches the server until confirm; each edit only changes local fields and
			// views.
			execAsynCardInfoTask();
			break;
		case R.id.navBack:
			finish();
			break;
		case R.id.check_detail:
			// Opens the related detail screen for the same detailid.
			Intent intent = new Intent(CardDetailActivity.this, ConDetailActivity.class);
			intent.putExtra("detailid", detailid);
			startActivity(intent);
			break;
		case R.id.buydate:
			initDailog();
			break;
		case R.id.buyamount:
			Intent buyIntent = new Intent(CardDetailActivity.this, ModifyPhoneActivity.class);
			buyIntent.putExtra("key", "2");
			startActivityForResult(buyIntent, 324);
			break;
		case R.id.giftamount:
			Intent giftIntent = new Intent(CardDetailActivity.this, ModifyPhoneActivity.class);
			giftIntent.putExtra("key", "7");
			startActivityForResult(giftIntent, 330);
			break;
		case R.id.giftsyamount:
			Intent giftsyIntent = new Intent(CardDetailActivity.this, ModifyPhoneActivity.class);
			giftsyIntent.putExtra("key", "8");
			startActivityForResult(giftsyIntent, 331);
			break;
		case R.id.onlyamount:
			Intent nameIntent = new Intent(CardDetailActivity.this, ModifyPhoneActivity.class);
			nameIntent.putExtra("key", "6");
			startActivityForResult(nameIntent, 329);
			break;
		case R.id.syamount:
			Intent syIntent = new Intent(CardDetailActivity.this, ModifyPhoneActivity.class);
			syIntent.putExtra("key", "3");
			startActivityForResult(syIntent, 325);
			break;
		case R.id.id_card_detail_totalTimes_layout:
			Intent timeIntent = new Intent(CardDetailActivity.this, ModifyPhoneActivity.class);
			timeIntent.putExtra("key", "4key");
			startActivityForResult(timeIntent, 327);
			break;
		default:
			break;
		}
	}

	// 修改数据后的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only returns that carry a "mobile" extra are applied, whatever the resultCode; a return
		// without data leaves every field unchanged.
		if (data != null && data.getStringExtra("mobile") != null) {
			// Rounds the entered text to two decimals by formatting and parsing it back. For
			// example, "7" becomes "7.00" and then 7.0, which the view shows as "7.0".
			String s1 = String.format("%.2f", Double.parseDouble(data.getStringExtra("mobile")));
			if (requestCode == 324) {
				buyamount = Double.valueOf(s1);
				((TextView) findViewById(R.id.id_card_detail_totalPrice)).setText(buyamount + "");
			} else if (requestCode == 330) {
				// 赠送金额
				giftamount = Double.valueOf(s1);
				((TextView) findViewById(R.id.id_card_detail_giftPrice)).setText(giftamount + "");
			} else if (requestCode == 331) {
				// 赠送余额
				giftsyamount = Double.valueOf(s1);
				((TextView) findViewById(R.id.id_card_detail_giftsyPrice)).setText(giftsyamount + "");
			} else if (requestCode == 325) {
				syamount = Double.valueOf(s1);
				((TextView) findViewById(R.id.id_card_detail_balancePrice)).setText(syamount + "");
			} else if (requestCode == 327) {
				// Worked case: entering 10 while the used-count view shows 3 gives times 10.0 and
				// sytimes 7.0.
				times = Double.valueOf(s1);
				// sytimes depends on the used count, which the card query fills in; until it has
				// returned, the count is blank and taken as 0.
				String used = usedtimes.getText().toString();
				sytimes = times - (StringUtil.isBlank(used) ? 0 : Double.valueOf(used));
				((TextView) findViewById(R.id.id_card_detail_totalTimes)).setText(times + "");
				// For S2505 with exactly one service row, the new total also becomes that row's
				// total. With times 10 and the row's used count 4, its sytimes becomes 6.
				if (goodstype.equals("S2505") && mList != null && mList.size() == 1) {
					// 疗程卡需要修改服务次数
					mList.get(0).times = times;
					mList.get(0).sytimes = times - mList.get(0).usedtimes;
					mAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 329) {
				price = Double.valueOf(s1);
				((TextView) findViewById(R.id.id_card_only_totalPrice)).setText(price + "");
			}
		}
	}

	/**
	 * Copies a card query result into the header views and seeds the editable fields, so a save
	 * without edits sends back the loaded values.
	 */
	private void updateView(CardDetailInfo vo) {
		((TextView) findViewById(R.id.id_card_detail_name)).setText(vo.info.name);
		((TextView) findViewById(R.id.id_card_detail_overdate)).setText(StringUtil.isBlank(vo.info.enddate) ? "不限" : vo.info.enddate);
		((TextView) findViewById(R.id.id_card_detail_type)).setText(vo.info.type);
		((TextView) findViewById(R.id.id_card_detail_buytype)).setText(vo.info.buytype);
		((TextView) findViewById(R.id.id_card_detail_totalPrice)).setText(vo.info.buyamount);
		((TextView) findViewById(R.id.id_card_detail_giftPrice)).setText(vo.info.giftamount + "");
		((TextView) findViewById(R.id.id_card_detail_giftsyPrice)).setText(vo.info.giftsyamount + "");
		((TextView) findViewById(R.id.id_card_detail_usedPrice)).setText(vo.info.usedamount);
		((TextView) findViewById(R.id.id_card_detail_balancePrice)).setText(vo.info.leftamount);
		// A total of "-99" is shown as 无限 rather than as a number; a null total leaves the view as
		// it was.
		if (vo.info.times != null) {
			((TextView) findViewById(R.id.id_card_detail_totalTimes)).setText((vo.info.times.equals("-99") ? "无限" : vo.info.times));
		}
		usedtimes = ((TextView) findViewById(R.id.id_card_detail_usedTimes));
		// Once this is filled, request code 327 uses the real used count instead of 0.
		usedtimes.setText(vo.info.usedtimes);
		String date;
		// Uses startdate when present, otherwise createdate, for both the label and the value that
		// gets saved.
		if (vo.info.startdate != null) {
			((TextView) findViewById(R.id.id_card_detail_createtime)).setText(vo.info.startdate);
			date = vo.info.startdate;
		} else {
			((TextView) findViewById(R.id.id_card_detail_createtime)).setText(vo.info.createdate);
			date = vo.info.createdate;
		}
		// Turns the 年/月/日 date text into hyphen-separated form, the same shape initDailog writes.
		// Zero padding is not added here, so unpadded digits stay unpadded.
		date = date.replace("年", "-");
		date = date.replace("月", "-");
		date = date.replace("日", "");
		startdate = date;
		// Each null amount defaults to 0; non-numeric text makes Double.valueOf throw.
		if (vo.info.price != null) {
			price = Double.valueOf(vo.info.price);
		} else {
			price = 0;
		}
		if (vo.info.buyamount != null) {
			buyamount = Double.valueOf(vo.info.buyamount);
		} else {
			buyamount = 0;
		}
		if (vo.info.leftamount != null) {
			syamount = Double.valueOf(vo.info.leftamount);
		} else {
			syamount = 0;
		}

		// An unlimited ("-99") or missing total sets both times and sytimes to 0, so a save sends
		// 0 for both. Otherwise sytimes is the total minus the used count, for example 12 − 5 = 7.
		if (vo.info.times != null) {
			if (vo.info.times.equals("-99")) {
				times = 0;
				sytimes = 0;
			} else {
				times = Double.valueOf(vo.info.times);
				sytimes = times - Double.valueOf(vo.info.usedtimes);
			}
		} else {
			times = 0;
			sytimes = 0;
		}
	}

	/**
	 * 查询客户会员卡
	 */
	private void execAsynQueryInfoTask() {
		// Fetches the card header for detailid.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("detailid", detailid);
		String token = AppContext.getContext().getToken();
		// Creates the shared dialog on first use; later calls reuse the same instance.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(CardDetailActivity.this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(CardDetailActivity.this, loading);
		HttpClientBase.postAsyn(CardDetailActivity.this, token, BeauticianCommand.QUERY_CUSTOM_CARD_INFO, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(CardDetailActivity.this, loading);
				TypeToken<CardDetailInfo> typeToken = new TypeToken<CardDetailInfo>() {
				};
				Gson gson = new Gson();
				// Gson returns null for an empty body, which leads to the toast branch instead of
				// updateView.
				final CardDetailInfo vo = gson.fromJson(result, typeToken.getType());
				if (vo != null) {
					// The gift values come from the parsed numbers here, because updateView only
					// writes them into the views.
					giftamount = vo.info.giftamount;
					giftsyamount = vo.info.giftsyamount;
					updateView(vo);
				} else {
					AppToast.show("数据异常，请重新刷新");
				}
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(CardDetailActivity.this, loading);
			}
		});
	}

	public WaitDialog loading = null;

	/**
	 * 查询客户服务明细
	 */
	private void execAsynInfoInfoTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		// This request and the discount query use the same command and differ only in their sqlId.
		params.put("sqlId", "BsaAccountMapper.queryServiceList");
		params.put("accountDetailId", detailid);
		String token = AppContext.getContext().getToken();
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(CardDetailActivity.this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(CardDetailActivity.this, loading);
		HttpClientBase.postAsyn(CardDetailActivity.this, token, BeauticianCommand.SAVE_PRO_INFO, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(CardDetailActivity.this, loading);
				TypeToken<List<ServiceInfoVO>> typeToken = new TypeToken<List<ServiceInfoVO>>() {
				};
				Gson gson = new Gson();
				final List<ServiceInfoVO> vo = gson.fromJson(result, typeToken.getType());
				// Rows are appended, not replaced, so a repeated query would add the rows again.
				mList.addAll(vo);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(CardDetailActivity.this, loading);
			}
		});
	}
	
	/**
	 * 查询客户折扣明细
	 */
	private void execAsynSerInfoTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Same command as the service query, with the discount sqlId.
		params.put("sqlId", "BsaAccountMapper.queryAccountDiscountForInit");
		params.put("accountDetailId", detailid);
		String token = AppContext.getContext().getToken();
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(CardDetailActivity.this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(CardDetailActivity.this, loading);
		HttpClientBase.postAsyn(CardDetailActivity.this, token, BeauticianCommand.SAVE_PRO_INFO, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(CardDetailActivity.this, loading);
				TypeToken<List<ServiceInfoVO>> typeToken = new TypeToken<List<ServiceInfoVO>>() {
				};
				Gson gson = new Gson();
				final List<ServiceInfoVO> vo = gson.fromJson(result, typeToken.getType());
				cList.addAll(vo);
				cAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(CardDetailActivity.this, loading);
			}
		});
	}

	/**
	 * Builds the save payload: code "3", custid, an accountDetail map of the current field values
	 * and, when not empty, the two lists with any row edits applied.
	 */
	private void execAsynCardInfoTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", "3");
		params.put("custid", custid);
		Map<String, Object> detail = new HashMap<String, Object>();
		detail.put("id", detailid);

		detail.put("times", times);
		detail.put("sytimes", sytimes);

		detail.put("buyamount", buyamount);
		detail.put("syamount", syamount);
		detail.put("startdate", startdate);
		detail.put("remark", "");

		// S2507 sends the gift amounts, cardid set to detailid and the discount rows; every other
		// type sends price instead.
		if (goodstype.equals("S2507")) {
			detail.put("giftamount", giftamount);
			detail.put("giftsyamount", giftsyamount);
			detail.put("cardid", detailid);
			//折扣
			if (cList.size() > 0) {
				params.put("discountList", cList);
			}
		} else {
			detail.put("price", price);
		}
		params.put("accountDetail", detail);
		if (mList.size() > 0) {
			params.put("serviceInfoList", mList);
		}
		// 提交
		String token = AppContext.getContext().getToken();
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(CardDetailActivity.this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(CardDetailActivity.this, loading);
		HttpClientBase.postAsyn(CardDetailActivity.this, token, BeauticianCommand.SAVE_CUSTOM_MANAGER, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(CardDetailActivity.this, loading);
				AppToast.show("修改卡项成功");
				// Stores an "upcard" flag set to true in preferences before closing the screen.
				SPUtiles.setBoolean(CardDetailActivity.this, "upcard", true);
				finish();
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(CardDetailActivity.this, loading);
			}
		});
	}

	/**
	 * 初始化弹出框
	 */
	private void initDailog() {
		// The picker opens on today's date, not on the card's current start date.
		Calendar shopTime = Calendar.getInstance();
		shopTime.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog dialogShop = new DatePickerDialog(CardDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String newmonth;
				// Zero-pads the 1-based month and the day: month index 2 gives "03" and day 7
				// gives "07". startdate gets hyphens, while the label gets 年/月/日.
				if (monthOfYear + 1 > 9) {
					newmonth = "" + (monthOfYear + 1);
				} else {
					newmonth = "0" + (monthOfYear + 1);
				}
				// 改后的日期
				String newday;
				if (dayOfMonth > 9) {
					newday = "" + dayOfMonth;
				} else {
					newday = "0" + dayOfMonth;
				}
				startdate = year + "-" + newmonth + "-" + newday;
				((TextView) findViewById(R.id.id_card_detail_createtime)).setText(year + "年" + newmonth + "月" + newday + "日");
			}
		}, shopTime.get(Calendar.YEAR), shopTime.get(Calendar.MONTH), shopTime.get(Calendar.DAY_OF_MONTH));
		dialogShop.setCancelable(true);
		dialogShop.setCanceledOnTouchOutside(true);
		dialogShop.show();
	}

	/**
	 * 服务明细适配器
	 */
	public class ServiceListAdapter extends SimpleBaseAdapter<ServiceInfoVO> {

		/**
		 * 1 selects service-row mode and 2 discount-row mode, which changes both the labels and
		 * the fields that edits write to.
		 */
		private int inflag;

		public ServiceListAdapter(Context context, List<ServiceInfoVO> data, int inflag) {
			super(context, data);
			this.inflag = inflag;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_service;
		}

		@Override
		public View getItemView(int position, View convertView, final ViewHolder holder) {
			// The row's item is captured by the listeners below, so edits change this same object,
			// which is later sent on save.
			final ServiceInfoVO vo = getItem(position);

			TextView nameText = (TextView) holder.getView(R.id.id_service_name);
			final ExtendedEditText intimeText = (ExtendedEditText) holder.getView(R.id.id_service_intimes);
			final ExtendedEditText timesText = (ExtendedEditText) holder.getView(R.id.id_service_times);
			TextView timesType = (TextView) holder.getView(R.id.timeType);
			TextView discount = (TextView) holder.getView(R.id.discount);
			if (inflag == 1) {
				// Modes S2302 and S2303 add a label in brackets after the service name; any other
				// mode shows the name alone.
				if (vo.mode.equals("S2302")) {
					nameText.setText(vo.service + "   (" + "购买" + ")");
				} else if (vo.mode.equals("S2303")) {
					nameText.setText(vo.service + "   (" + "赠送" + ")");
				} else {
					nameText.setText(vo.service);
				}
				// In mode 1, timesText holds the used count and intimeText the total count. In
				// mode 2, they hold the discount value and the type name.
				timesText.setText(vo.usedtimes + "");

				// The total count column appears only for types S2507, S2504 and S2505.
				if (goodstype.equals("S2507") || goodstype.equals("S2504") || goodstype.equals("S2505")) {
					holder.getView(R.id.intime).setVisibility(View.VISIBLE);
					holder.getView(R.id.timeLayout).setVisibility(View.VISIBLE);
					intimeText.setVisibility(View.VISIBLE);
					intimeText.setText(vo.times + "");
				} else {
					holder.getView(R.id.intime).setVisibility(View.GONE);
					holder.getView(R.id.timeLayout).setVisibility(View.GONE);
					intimeText.setVisibility(View.GONE);
				}
			} else {
				holder.getView(R.id.intime).setVisibility(View.VISIBLE);
				holder.getView(R.id.timeLayout).setVisibility(View.VISIBLE);
				intimeText.setVisibility(View.VISIBLE);
				nameText.setText(vo.name);
				timesType.setText("类型");
				intimeText.setText(vo.typename);
				discount.setText("折扣值");
				timesText.setText(vo.discount+"");
			}

			// Only permitted users get enabled fields. In mode 1 the total is editable and the
			// used count locked; in mode 2 the type column is locked.
			if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId()) || AppContext.getContext().getUserType().equals("S1213")) {

				// For types other than S2505, both fields start enabled; the mode branch below
				// then overrides intimeText and, in mode 1, timesText.
				if (!goodstype.equals("S2505")) {
					intimeText.setEnabled(true);
					timesText.setEnabled(true);
				}

				if (inflag == 1) {
					intimeText.setEnabled(true);
					timesText.setEnabled(false);
					nameText.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
				} else {
					intimeText.setEnabled(false);
					nameText.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
					intimeText.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
				}
			}

			// The watcher is attached while the field has focus and removed when focus leaves, so
			// the setText calls made while binding do not write back into items.
			timesText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						timesText.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								try {
									if(inflag == 1) {
										// Mode 1 stores the used count rounded to two decimals,
										// and mode 2 stores the discount as formatted text.
										// Unparsable input, such as an empty field, is ignored and
										// the item keeps its last value.
										vo.usedtimes = Double.valueOf(String.format("%.2f", Double.valueOf(s.toString())));
									} else if(inflag == 2){
										//折扣
										vo.discount = String.format("%.2f", Double.valueOf(s.toString()));
									}
								} catch (Exception e) {
								}

							}
						});
					} else {
						timesText.clearTextChangedListeners();
					}
				}
			});

			intimeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Switches the field to numeric input on every focus change.
					intimeText.setInputType(InputType.TYPE_CLASS_NUMBER);
					if (hasFocus) {
						intimeText.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								try {
									// Recomputes the row's total and remaining count. Typing 8
									// with 3 in the used field gives times 8.0 and sytimes 5.0.
									vo.times = Double.valueOf(String.format("%.2f", Double.valueOf(s.toString())));
									vo.sytimes = Double.parseDouble(String.format("%.2f", Double.valueOf(s.toString()) - Double.valueOf(timesText.getText().toString())));
									// For S2505, the edit is also mirrored into the header view
									// and the activity's times and sytimes, so the save sends it.
									if (goodstype.equals("S2505")) {
										((TextView) findViewById(R.id.id_card_detail_totalTimes)).setText(vo.times + "");
										times = vo.times;
										// 剩余次数
										sytimes = times - vo.usedtimes;
									}
								} catch (Exception e) {
								}
							}
						});
					} else {
						intimeText.clearTextChangedListeners();
					}
				}
			});
			return convertView;
		}
	}
}
