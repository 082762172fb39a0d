/*
 * Lists the target's types with their target and finished values, collects one figure per tapped
 * row in a dialog, and posts all the figures in one request. dayValues is the only state that the
 * dialog, the row adapter and the submit share. Rows that get no figure are left out of the
 * request, and a successful save closes the screen.
 */
package com.syvaren.activity.job.target;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.target.AddTargetInfoVO;
import com.syvaren.vo.target.FinishTargetVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records what was achieved on the day "sendtime" for the types ("mList") of the target "tid":
 * tapping a type asks for the day's figure, and submitting sends the figures entered.
 */
public class FinishTargetActivity extends BaseActivity {

	private List<AddTargetInfoVO> mList = new ArrayList<AddTargetInfoVO>();
	/**
	 * Keyed by row position in mList, not by type. Positions stay valid because mList is filled
	 * once in init and never changed afterwards. Entering a figure twice for a row keeps the last
	 * one.
	 */
	private Map<Integer, Double> dayValues = new HashMap<Integer, Double>();
	private String tid;
	private String sendtime;
	private MyAdapter mAdapter;
	public WaitDialog loading = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		tid = getIntent().getStringExtra("tid");
		sendtime = getIntent().getStringExtra("sendtime");
		List<AddTargetInfoVO> list = (List<AddTargetInfoVO>) getIntent().getSerializableExtra("mList");
		// A missing extra leaves the list empty, so no rows show and submit only warns.
		if (list != null) {
			mList.addAll(list);
		}
		((TextView) findViewById(R.id.head_title)).setText(sendtime + " 完成情况");
		findViewById(R.id.navBack).setOnClickListener(this);
		TextView confirm = (TextView) findViewById(R.id.head_more);
		confirm.setText("提交");
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.id_listView);
		mAdapter = new MyAdapter(this, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				valueDialog(position);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_list;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.head_more:
				saveFinishTask();
				break;
		}
	}

	private void valueDialog(final int position) {
		final EditText valueEdit = new EditText(this);
		// Numbers with a decimal point but no sign, so a negative figure cannot be typed. Empty
		// text or a lone "." still fails to parse and ends in the toast below.
		valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		new AlertDialog.Builder(this).setTitle(mList.get(position).typename).setView(valueEdit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// On a bad entry the row's earlier figure, if any, stays.
							dayValues.put(position, Double.parseDouble(valueEdit.getText().toString()));
							mAdapter.notifyDataSetChanged();
						} catch (NumberFormatException e) {
							AppToast.show("请输入正确的完成值");
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private void saveFinishTask() {
		if (dayValues.isEmpty()) {
			AppToast.show("请输入完成值");
			return;
		}
		List<FinishTargetVO> list = new ArrayList<FinishTargetVO>();
		// One FinishTargetVO per entered row, taken in the map's order rather than row order. For
		// example, figures for rows 0 and 2 of three give two items, each with its row's type and
		// name and sendtime as the day.
		for (Map.Entry<Integer, Double> entry : dayValues.entrySet()) {
			AddTargetInfoVO target = mList.get(entry.getKey());
			FinishTargetVO vo = new FinishTargetVO();
			vo.tid = tid;
			vo.type = target.type;
			vo.typename = target.typename;
			vo.finishday = sendtime;
			vo.finishvalue = entry.getValue();
			list.add(vo);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);
		params.put("list", list);
		// Built once and reused by later submits.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_TARGET_FINISH, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(FinishTargetActivity.this, loading);
				AppToast.show("提交成功");
				finish();
			}

			@Override
			public void doFail(String request) {
				// Only the dialog goes away, and the figures stay, so the user can submit again.
				WaitDialog.dismiss(FinishTargetActivity.this, loading);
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
			// The today part appears only once a figure is entered: target 10, done 3.5 and today
			// 2 read "目标 10.0    已完成 3.5    今日 2.0".
			Double day = dayValues.get(position);
			valueText.setText("目标 " + String.format("%.1f", vo.targetvalue) + "    已完成 " + String.format("%.1f", vo.finishvalue)
					+ (day == null ? "" : "    今日 " + String.format("%.1f", day)));
			return convertView;
		}
	}
}
