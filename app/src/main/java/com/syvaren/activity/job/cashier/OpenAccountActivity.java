/*
 * Collects the fields for opening a customer account and posts them to the server. Text inputs are
 * read only when the confirm button is tapped. Sex, birth date, profession, arrival way,
 * introducer, open date and store are chosen through dialogs or child activities, each of which
 * writes both a String field and its label. The profession and way lists are fetched from the
 * server on first use and cached in jobList and wayList. The submit call and both list queries
 * share one lazily built wait dialog, and store selection and the required-store check apply only
 * when the user type is Master.
 */
package com.syvaren.activity.job.cashier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.custom.ModifyBirthdayActivity;
import com.syvaren.apputil.AppConst.UserType;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.utils.network.HttpClientBase.ResultCallback;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenAccountActivity extends BaseActivity {

	/**
	 * Form values sent as request parameters; they start empty, so a field the user never sets is
	 * posted as an empty string rather than null.
	 */
	private String introducer = "";
	private String name = "";
	private String mobile = "";
	private String accountno = "";
	private String sex = "";
	private String birthdate = "";
	private String professional = "";
	private String toshopway = "";
	private String openDate = "";
	/**
	 * Stores a Master user can pick from; filled in init only for Master users, otherwise left
	 * empty.
	 */
	private List<StoreInfoVO> storeInfoVOs = new ArrayList<StoreInfoVO>();
	/**
	 * Chosen store id; stays null until a store is picked, and openAccountTask relies on that null
	 * to block submission for Master users.
	 */
	private String storeid;
	private EditText nameText;
	private EditText mobileText;
	private EditText accountnoText;
	private TextView sexText;
	private TextView birthdateText;
	private TextView professionalText;
	private TextView toshopwayText;
	private TextView openDateText;
	private TextView storeText;

	/**
	 * Server-supplied option lists; null means not yet fetched, so the matching row click queries
	 * the server instead of opening the chooser. A failed query leaves them null, so the next
	 * click tries again.
	 */
	private List<BaseKeyValueInfoVO> jobList = null, wayList = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_open_account;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("开户");
		findViewById(R.id.navBack).setOnClickListener(this);
		nameText = (EditText) findViewById(R.id.id_open_name);
		mobileText = (EditText) findViewById(R.id.id_open_mobile);
		accountnoText = (EditText) findViewById(R.id.id_open_accountno);
		sexText = (TextView) findViewById(R.id.id_open_sex);
		birthdateText = (TextView) findViewById(R.id.id_open_birthdate);
		professionalText = (TextView) findViewById(R.id.id_open_professional);
		toshopwayText = (TextView) findViewById(R.id.id_open_toshopway);
		openDateText = (TextView) findViewById(R.id.id_open_openDate);
		storeText = (TextView) findViewById(R.id.id_open_tostore);

		// The opening date defaults to today in yyyy-MM-dd form and is stored in openDate, so it
		// is sent even if the user never opens the date picker.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		openDateText.setText(str);
		openDate = str;
		// Only Master users see the store row and get the user's store list; for others the row is
		// hidden and no storeid is sent.
		if (AppContext.getContext().getUserType()
				.equals(UserType.Master.getId())) {
			findViewById(R.id.id_open_tostore_layout).setVisibility(View.VISIBLE);
			storeInfoVOs.addAll(AppContext.getContext().getUserVO().storeList);
		} else {
			findViewById(R.id.id_open_tostore_layout).setVisibility(View.GONE);
		}
		findViewById(R.id.id_open_sex_layout).setOnClickListener(this);
		findViewById(R.id.id_open_birthdate_layout).setOnClickListener(this);
		findViewById(R.id.id_open_professional_layout).setOnClickListener(this);
		findViewById(R.id.id_open_toshopway_layout).setOnClickListener(this);
		findViewById(R.id.id_open_tostore_layout).setOnClickListener(this);
		findViewById(R.id.id_open_openDate_layout).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		findViewById(R.id.id_open_introduce_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.confirm_btn:
			confirm();
			break;
		// The birth date comes back from a child activity through onActivityResult under request
		// code 171.
		case R.id.id_open_birthdate_layout:
			intent = new Intent(this, ModifyBirthdayActivity.class);
			startActivityForResult(intent, 171);
			break;
		case R.id.id_open_sex_layout:
			sexChooseItem();
			break;
		case R.id.id_open_toshopway_layout:
			if (wayList == null) {
				queryWayTask();
			} else {
				wayChooseItem();
			}
			break;
		case R.id.id_open_tostore_layout:
			storewindow();
			break;
		// The introducer is picked in a child activity, and its name returns under request code
		// 205.
		case R.id.id_open_introduce_layout:
			intent = new Intent(this, IntroduceActivity.class);
			startActivityForResult(intent, 205);
			break;
		case R.id.id_open_professional_layout:

			if (jobList == null) {
				queryJobTask();
			} else {
				jobChooseItem();
			}
			break;
		case R.id.id_open_openDate_layout:
			openDateChooseItem();
			break;
		default:
			break;
		}
	}

	private void storewindow() {
		// Copies the stores into a local final list so the adapter and the click handler index the
		// same list; which is the tapped row's position, so tapping the second row stores
		// list.get(1).storeid.
		final List<StoreInfoVO> list = new ArrayList<StoreInfoVO>();
		list.addAll(storeInfoVOs);
		AlertDialog dlg = new AlertDialog.Builder(this).setAdapter(
				new SimpleBaseAdapter<StoreInfoVO>(this, list) {

					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}

					@Override
					public View getItemView(int position, View convertView,
							ViewHolder holder) {
						StoreInfoVO vo = getItem(position);
						TextView nameText = (TextView) holder
								.getView(android.R.id.text1);
						nameText.setText(vo.storename);
						return convertView;
					}

				}, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						storeid = list.get(which).storeid;
						storeText.setText("" + list.get(which).storename);
					}
				}).create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code is paired with its own result code, 206 for the introducer and 172 for
		// the birth date; any other combination, such as the user backing out, leaves the fields
		// unchanged.
		if (requestCode == 205 && resultCode == 206) {
			introducer = data.getStringExtra("name");
			TextView s = (TextView) findViewById(R.id.id_open_introduce);
			s.setText(introducer);
		}
		if (requestCode == 171 && resultCode == 172 && data != null) {
			birthdate = data.getStringExtra("birthdate");
			birthdateText.setText(birthdate);
		}
	}

	/**
	 * Opens a date picker on today's date; the chosen date replaces the default openDate.
	 */
	private void openDateChooseItem() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog dlg = new DatePickerDialog(this,
				new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1; the parts are not zero-padded,
						// so month index 2 and day 5 end in -3-5 rather than the padded form set
						// in init.
						openDate = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						openDateText.setText(openDate);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		dlg.show();
	}

	private void wayChooseItem() {
		AlertDialog dlg = new AlertDialog.Builder(this).setAdapter(
				new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, wayList) {

					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}

					@Override
					public View getItemView(int position, View convertView,
							ViewHolder holder) {
						BaseKeyValueInfoVO vo = getItem(position);
						TextView nameText = (TextView) holder
								.getView(android.R.id.text1);
						nameText.setText(vo.name);
						return convertView;
					}

				}, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						toshopway = wayList.get(which).id;
						toshopwayText.setText(wayList.get(which).name);
						// Choosing the way whose id is DDTJ03 reveals the introducer row and any
						// other choice hides it; hiding does not clear introducer, so an earlier
						// pick is still sent.
						if (toshopway.equals("DDTJ03")) {
							findViewById(R.id.id_open_introduce_layout)
									.setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.id_open_introduce_layout)
									.setVisibility(View.GONE);
						}

					}
				}).create();
		dlg.show();
	}

	private void jobChooseItem() {
		AlertDialog dlg = new AlertDialog.Builder(this).setAdapter(
				new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, jobList) {

					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}

					@Override
					public View getItemView(int position, View convertView,
							ViewHolder holder) {
						BaseKeyValueInfoVO vo = getItem(position);
						TextView nameText = (TextView) holder
								.getView(android.R.id.text1);
						nameText.setText(vo.name);
						return convertView;
					}

				}, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The option id goes into the request and its name into the label.
						professional = jobList.get(which).id;
						professionalText.setText(jobList.get(which).name);
					}
				}).create();
		dlg.show();

	}

	private void birthdateChooseItem() {
		DatePickerDialog dlg = new DatePickerDialog(this,
				new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						birthdate = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						birthdateText.setText(birthdate);
					}
				}, 1970, 0, 1);
		dlg.show();
	}

	private void sexChooseItem() {
		// sex holds the tapped index as a string, so the first entry gives "0" and the second "1",
		// while the label shows the entry text.
		final String items[] = { "女", "男" };
		AlertDialog dlg = new AlertDialog.Builder(this, 3).setItems(items,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						sex = String.valueOf(item);
						sexText.setText(items[item]);
					}
				}).create();
		dlg.show();
	}

	/**
	 * Text inputs are read and trimmed only here, so what is sent is their content at the moment
	 * of the tap.
	 */
	private void confirm() {
		name = nameText.getText().toString().trim();
		mobile = mobileText.getText().toString().trim();
		accountno = accountnoText.getText().toString().trim();
		openAccountTask();
	}

	/**
	 * Wait dialog shared by the submit and both option queries; it is built on first use and
	 * reused afterwards.
	 */
	public WaitDialog loading = null;

	private void openAccountTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("sex", sex);
		params.put("mobile", mobile);
		params.put("birthdate", birthdate);
		params.put("professional", professional);
		params.put("toshopway", toshopway);
		params.put("accountno", accountno);
		params.put("openDate", openDate);
		params.put("introducer", introducer);
		// For Master users a store must be chosen; without one a toast is shown and the method
		// returns before the wait dialog appears, so nothing is sent.
		if (AppContext.getContext().getUserType()
				.equals(UserType.Master.getId())) {
			if (storeid == null) {
				AppToast.show("请输入门店");
				return;
			}
			params.put("storeid", storeid);
		}
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		String token = AppContext.getContext().getToken();
		// Posts the parameters with the session token. On success the dialog is dismissed, a toast
		// is shown and the screen closes; on failure the dialog is dismissed and the returned
		// message is shown, leaving the form as it was.
		HttpClientBase.postAsyn(this, token, BeauticianCommand.OPEN_ACCOUNT, params,
				new ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(OpenAccountActivity.this, loading);
						AppToast.show("开户成功");
						finish();
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(OpenAccountActivity.this, loading);
						AppToast.show(request);
					}
				});
	}

	private void queryJobTask() {
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_PROFESSIONAL,
				new ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(OpenAccountActivity.this, loading);
						// Parses the reply as a JSON list of key/value items; the anonymous
						// TypeToken subclass keeps the List element type for Gson. The chooser
						// opens right after, so a single tap both fetches and shows the list.
						TypeToken<List<BaseKeyValueInfoVO>> typeToken = new TypeToken<List<BaseKeyValueInfoVO>>() {
						};
						jobList = new Gson().fromJson(result,
								typeToken.getType());
						jobChooseItem();
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(OpenAccountActivity.this, loading);
						AppToast.show("查询职务失败" + request);
					}
				});
	}

	/**
	 * Same flow as queryJobTask, but for the way list, which is cached in wayList and shown with
	 * wayChooseItem.
	 */
	private void queryWayTask() {
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_TOSHOPWAY,
				new ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(OpenAccountActivity.this, loading);
						TypeToken<List<BaseKeyValueInfoVO>> typeToken = new TypeToken<List<BaseKeyValueInfoVO>>() {
						};
						wayList = new Gson().fromJson(result,
								typeToken.getType());
						wayChooseItem();
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(OpenAccountActivity.this, loading);
						AppToast.show("查询到店途径失败" + request);
					}
				});
	}
}
