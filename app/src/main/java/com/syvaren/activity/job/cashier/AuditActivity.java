/*
 * Records an audit decision for one consumption record and submits it. The radio group keeps
 * examstatus at "1" for pass or "2" for fail, and the text field keeps examcontent in sync with
 * what is typed. The confirm button sends consumeid, the current user's id, status and content. On
 * success the activity posts a CheckEvent on the default EventBus and closes. On failure it only
 * hides the wait dialog and stays open for another try.
 */
package com.syvaren.activity.job.cashier;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.bill.CheckEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AuditActivity extends BaseActivity {
	
	private String confirmor;
	private String consumeid;
	/**
	 * Defaults to "1" to match the pass button that init checks, since the radio listener only
	 * writes this field when the checked button changes.
	 */
	private String examstatus ="1";
	private String examcontent;
	public WaitDialog loading = null;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm://审核:
			queryDetailTask();
			break;
		case R.id.navBack:// 返回
			finish();
			break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		consumeid = getIntent().getStringExtra("consumeid");
		// The logged-in user's name is only displayed here; the request sends that user's beautid
		// instead.
		confirmor = AppContext.getContext().getUserVO().beautname;
		TextView tv_confirmor = (TextView) this.findViewById(R.id.name);
		tv_confirmor.setText(confirmor);
		this.findViewById(R.id.navBack).setOnClickListener(this);
		this.findViewById(R.id.confirm).setOnClickListener(this);
		TextView tv_title = (TextView) this.findViewById(R.id.head_title);
		tv_title.setText("审核");
		RadioGroup group = (RadioGroup)this.findViewById(R.id.auditgroup);
		((RadioButton) this.findViewById(R.id.pass)).setChecked(true);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			 public void onCheckedChanged(RadioGroup group, int checkedId) {
			  switch(checkedId){
			  case R.id.pass:
				  examstatus ="1";
			   break;
			  case R.id.unpass:
				  examstatus ="2";
			   break;
			  }
			 }
			}  );;
		 final EditText editText = (EditText) this.findViewById(R.id.mutiTitle);
		 editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Tracks the current text, so clearing the field empties the content;
					// examcontent stays null if nothing was ever typed.
					String newStr = editText.getText().toString();

					if (!TextUtils.isEmpty(newStr))
						examcontent = newStr;
					else
						examcontent = "";
				}
			});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_audit;
	}
	
	private void queryDetailTask() {
		Map<String, Object> map = new HashMap<String, Object>();
		// consumeid comes unchanged from the launching intent; a missing extra leaves it null in
		// the request.
		map.put("consumeid", consumeid);
		map.put("examer", AppContext.getContext().getUserVO().beautid);
		map.put("examstatus",examstatus);//审核状态
		map.put("examcontent", examcontent);//审核内容
		String userToken = AppContext.getContext().getToken();
		// The wait dialog is built once on the first submit and reused by later submits.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		HttpClientBase.postAsyn(this, userToken, BeauticianCommand.QUERY_SHENHE_DETAIL, map,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(AuditActivity.this, loading);
						// Subscribers on the default EventBus receive this event with state 2 just
						// before the activity finishes.
						CheckEvent event = new CheckEvent();
						event.state = 2 ;
						EventBus.getDefault().post(event);	    					
						finish();
					}

					@Override
					public void doFail(String failStr) {
						// On failure the inputs are kept, so the user can press confirm again
						// without re-entering anything.
						WaitDialog.dismiss(AuditActivity.this, loading);
					}

				});
	}
	

}
