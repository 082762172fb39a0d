/*
 * Builds or edits a target from a name, two dates and a positive value per type, then saves it in
 * one request. The static type list is emptied in init, filled by TargetTypeActivity or by the
 * server's detail, and changed in place by the value dialog. The adapter shows that same list
 * object, so a refresh is enough to show changes. A tid in the intent loads the current target
 * first and is sent back with the save.
 */
package com.syvaren.activity.job.target;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.target.AddTargetInfoVO;
import com.syvaren.vo.target.TargetDetailInfoVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a target ("title" 创建目标) or changes the target "tid" (修改目标): its name, start and
 * end dates, and a target value for each chosen type. The types are chosen in
 * TargetTypeActivity, which edits the static mList directly.
 */
public class TargetActivity extends BaseActivity {

	/** The chosen types with their target values; shared with TargetTypeActivity. */
	public static List<AddTargetInfoVO> mList = new ArrayList<AddTargetInfoVO>();

	/**
	 * Null when creating, and then no detail is loaded and no tid is sent.
	 */
	private String tid;
	private EditText nameEdit;
	private TextView startText;
	private TextView endText;
	private MyAdapter mAdapter;
	public WaitDialog loading = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_target;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The list is static and outlives the screen, so an earlier target's types are dropped
		// before this one starts.
		mList.clear();
		tid = getIntent().getStringExtra("tid");
		((TextView) findViewById(R.id.head_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.head_more).setOnClickListener(this);
		findViewById(R.id.id_target_type).setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.id_target_name);
		startText = (TextView) findViewById(R.id.id_target_startdate);
		endText = (TextView) findViewById(R.id.id_target_enddate);
		startText.setOnClickListener(this);
		endText.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.id_listView);
		mAdapter = new MyAdapter(this, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				valueDialog(mList.get(position));
			}
		});
		if (tid != null) {
			queryTargetTask();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Types may have been added or removed in TargetTypeActivity.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.id_target_startdate:
				dateChoose(startText);
				break;
			case R.id.id_target_enddate:
				dateChoose(endText);
				break;
			case R.id.id_target_type:
				startActivity(new Intent(this, TargetTypeActivity.class));
				break;
			case R.id.head_more:
				saveTargetTask();
				break;
		}
	}

	private void dateChoose(final TextView dateText) {
		// The picker opens on today, whatever the field already holds.
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear starts at 0, hence the +1. Zero padding keeps yyyy-MM-dd, e.g. month
				// index 2 and day 5 give "-03-05", so the save can order dates as text.
				dateText.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Changes the list item itself, so the new value is what the save sends. A bad entry leaves
	 * the old value.
	 */
	private void valueDialog(final AddTargetInfoVO vo) {
		final EditText valueEdit = new EditText(this);
		valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		new AlertDialog.Builder(this).setTitle(vo.typename).setView(valueEdit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							vo.targetvalue = Double.parseDouble(valueEdit.getText().toString());
							mAdapter.notifyDataSetChanged();
						} catch (NumberFormatException e) {
							AppToast.show("请输入正确的目标值");
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private void queryTargetTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_TARGET_DETAIL, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// The reply is parsed straight into the detail object. The name and dates fill the
				// form, and its type list goes to the adapter.
				TargetDetailInfoVO vo = new Gson().fromJson(result, new TypeToken<TargetDetailInfoVO>() {}.getType());
				nameEdit.setText(vo.targetname);
				startText.setText(vo.startdate);
				endText.setText(vo.enddate);
				mAdapter.replaceAll(vo.list);
			}

			@Override
			public void doFail(String request) {
			}
		});
	}

	private void saveTargetTask() {
		String name = nameEdit.getText().toString();
		String startdate = startText.getText().toString();
		String enddate = endText.getText().toString();
		if (StringUtil.isBlank(name)) {
			AppToast.show("请输入目标名称");
			return;
		}
		// Text comparison orders picker dates correctly because both are zero-padded yyyy-MM-dd. A
		// start after the end is refused, while equal dates pass.
		if (StringUtil.isBlank(startdate) || StringUtil.isBlank(enddate) || startdate.compareTo(enddate) > 0) {
			AppToast.show("请选择正确的起止日期");
			return;
		}
		if (mList.size() == 0) {
			AppToast.show("请选择目标类型");
			return;
		}
		// Every type needs a value above 0. The first one without it stops the save and names that
		// type in the toast.
		for (AddTargetInfoVO vo : mList) {
			if (vo.targetvalue <= 0) {
				AppToast.show("请输入" + vo.typename + "的目标值");
				return;
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// tid is sent only when editing.
		if (tid != null) {
			params.put("tid", tid);
		}
		params.put("targetname", name);
		params.put("startdate", startdate);
		params.put("enddate", enddate);
		// The shared list itself is sent, carrying the values typed into its items.
		params.put("list", mList);
		// Built once and reused by later saves.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_TARGET, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(TargetActivity.this, loading);
				AppToast.show("保存成功");
				finish();
			}

			@Override
			public void doFail(String request) {
				// The form keeps its contents, so the save can be retried.
				WaitDialog.dismiss(TargetActivity.this, loading);
			}
		});
	}

	private class MyAdapter extends SimpleBaseAdapter<AddTargetInfoVO> {

		public MyAdapter(Context context, List<AddTargetInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return android.R.layout.simple_list_item_2;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			AddTargetInfoVO vo = getItem(position);
			TextView typeText = holder.getView(android.R.id.text1);
			TextView valueText = holder.getView(android.R.id.text2);
			typeText.setText(vo.typename);
			// A value of 8 shows as "目标值  8.0".
			valueText.setText("目标值  " + String.format("%.1f", vo.targetvalue));
			return convertView;
		}
	}
}
