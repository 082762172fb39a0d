/*
 * Lets a user ask to join a store by entering the boss's phone number. init wires the back and
 * confirm buttons to onClick, and confirm runs initInfoTask. initInfoTask checks the number, shows
 * a wait dialog and posts the request asynchronously with the app token. Both result callbacks
 * close the dialog, and only success tells the user anything.
 */
package com.syvaren.activity.register;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

public class JoinStoreActivity extends BaseActivity {

	private EditText phoneText;

	/**
	 * The wait dialog is created on the first submit and reused on later submits, and both result
	 * callbacks dismiss it.
	 */
	public WaitDialog loading = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_join_store;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("加入美容院");

		phoneText = (EditText) findViewById(R.id.id_join_store_bossmobile);

		findViewById(R.id.id_join_store_confirm).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.finish();
			break;
		case R.id.id_join_store_confirm:
			initInfoTask();
			break;
		default:
			break;
		}
	}

	private void initInfoTask() {
		String bossmobile = phoneText.getText().toString();
		// A blank number stops here with a toast, and no request is sent.
		if (StringUtil.isBlank(bossmobile)) {
			AppToast.show("请填写手机号码");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bossmobile", bossmobile);

			if (loading == null) {
				loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
				loading.setCanceledOnTouchOutside(false);
			}
			WaitDialog.show(this, loading);
			// The token held in the app context is sent with this request, unlike the registration
			// screen, which posts with an empty token.
			String token = AppContext.getContext().getToken();

			HttpClientBase.postAsyn(this, token,
					BeauticianCommand.REQUEST_JOIN_STORE, map,
					new HttpClientBase.ResultCallback() {

						@Override
						public void doSuccess(String result) {
							WaitDialog.dismiss(JoinStoreActivity.this, loading);
							AppToast.show("已提交请求");
						}

						@Override
						public void doFail(String request) {
							WaitDialog.dismiss(JoinStoreActivity.this, loading);
						}

					});

		}
	}

}
