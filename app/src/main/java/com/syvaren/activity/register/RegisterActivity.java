/*
 * Registers a new account in two network steps. getUserCode sends the phone number and encoded
 * password to request an SMS code and keeps the returned usercode. goLogin then sends the number,
 * password, that usercode and the typed code to register. Text watchers unlock the SMS button once
 * name and password are both filled, and toggle the login button with the code field. After a code
 * is sent, the name and password fields lock and a 90-second countdown runs on the SMS button
 * through handler and runnable. A successful registration saves the token and user info and opens
 * InitInfoActivity.
 */
package com.syvaren.activity.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvaren.LoginActivity;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.DataModel;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.utils.push.BaiduPushUtils;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新用户注册
 */
public class RegisterActivity extends BaseActivity {

	private Button loginButton;
	private Button unBindButton;
	private ToggleButton smsButton;
	private EditText nameText;
	private EditText pswText;
	private EditText codeText;
	/**
	 * Server-issued id from the SMS step, sent back with the register request; it stays empty
	 * until a code request succeeds.
	 */
	private String usercode = "";
	/**
	 * Set true once an SMS code has been sent; getBindState reads it to show or hide the unbind
	 * button.
	 */
	private boolean hasBind = false;
	public WaitDialog loading = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("注册");
		findViewById(R.id.navBack).setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.id_login_login);
		loginButton.setOnClickListener(this);
		unBindButton = (Button) findViewById(R.id.id_login_unbind);
		smsButton = (ToggleButton) findViewById(R.id.id_login_sms);
		nameText = (EditText) findViewById(R.id.id_login_name);
		pswText = (EditText) findViewById(R.id.id_login_password);
		codeText = (EditText) findViewById(R.id.id_login_verifycode_editText);

		unBindButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);

		nameText.addTextChangedListener(new AccountTextWatcher());
		pswText.addTextChangedListener(new AccountTextWatcher());

		// The SMS button starts locked (checked and not clickable) until AccountTextWatcher sees
		// both name and password filled.
		smsButton.setClickable(false);
		smsButton.setChecked(true);

		getBindState();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			gotoLoginPage();
			break;
		case R.id.id_login_unbind:
			clearText();
			break;
		case R.id.id_login_sms:
			// The button is unchecked before the request; on success setButtonTime checks and
			// locks it again for the countdown.
			smsButton.setChecked(false);
			getUserCode();
			break;
		case R.id.id_login_login:
			goLogin();
			break;
		}

	}

	/**
	 * Seconds left before the SMS button may be used again; setButtonTime sets it and runnable
	 * counts it down.
	 */
	private int resendSMSTime;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (smsButton != null) {
				// Starting from 90, each tick lowers the count and shows it: after 90 ticks it
				// reads "0秒", and the 91st tick, about 91 seconds in, unlocks the button.
				if (resendSMSTime <= 0) {
					handler.removeCallbacks(runnable);
					smsButton.setClickable(true);
					smsButton.setChecked(false);
				} else {
					resendSMSTime--;
					smsButton.setText(resendSMSTime + "秒");
					handler.postDelayed(this, 1000);
				}
			}
		}
	};

	private void getBindState() {
		if (hasBind) {
			unBindButton.setVisibility(View.VISIBLE);
		} else {
			unBindButton.setVisibility(View.INVISIBLE);
		}
	}

	private void getUserCode() {
		String _loginName = nameText.getText().toString().trim();
		String _password = pswText.getText().toString();
		// A length below 11 rejects, for example, a 10-digit entry; the name is trimmed here but
		// not in goLogin.
		if (StringUtil.isBlank(_loginName) || _loginName.length() < 11) {
			AppToast.show("请输入正确的手机号码");
		} else if (StringUtil.isBlank(_password)) {
			AppToast.show("密码不能为空");

		} else {
			_password = AppHelper.passwordEncode(_password);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(DataModel.UserInfoModel.LoginName.getId(), _loginName);
			map.put(DataModel.UserInfoModel.Password.getId(), _password);
			// Marks this code request as being for registration.
			map.put("isRegister", "Y");

			if (loading == null) {
				loading = DialogHelper.getWaitDialog(this, loading, "正在获取验证码...");
				loading.setCanceledOnTouchOutside(false);
			}
			WaitDialog.show(this, loading);
			HttpClientBase.postAsyn(this, "", BeauticianCommand.SEND_CODE, map,
					new HttpClientBase.ResultCallback() {

						@Override
						public void doSuccess(String result) {
							// If the reply has no usercode, the exception is printed and usercode
							// keeps its earlier value, while the remaining success steps still
							// run.
							try {
								usercode = new JSONObject(result)
										.getString("usercode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							WaitDialog.dismiss(RegisterActivity.this, loading);
							// Locks the fields so the number and password used for the code stay
							// as they were until registering; clearText unlocks them.
							nameText.setEnabled(false);
							pswText.setEnabled(false);
							unBindButton.setVisibility(View.VISIBLE);
							setButtonTime();
							hasBind = true;
							// The code watcher is attached only here, so typing a code does not
							// switch loginButton until a code request has succeeded.
							codeText.addTextChangedListener(new CodeTextWatcher());
						}

						@Override
						public void doFail(String request) {
							WaitDialog.dismiss(RegisterActivity.this, loading);
							AppToast.show(request);
						}

					});

		}
	}

	private void setButtonTime() {
		smsButton.setChecked(true);
		smsButton.setClickable(false);
		// Counts from 90 seconds, and the first tick comes one second later.
		resendSMSTime = 90;
		smsButton.setText(resendSMSTime + "秒");
		handler.postDelayed(runnable, 1000);
	}

	private void goLogin() {
		String _loginName = nameText.getText().toString();
		String _password = pswText.getText().toString();
		String _phonecode = codeText.getText().toString();

		if (StringUtil.isBlank(_loginName) || _loginName.length() < 11) {
			AppToast.show("请输入正确的手机号码");
		} else if (StringUtil.isBlank(_password)) {
			AppToast.show("密码不能为空");
		} else {
			_password = AppHelper.passwordEncode(_password);
			// This check comes after the phone and password checks, and an empty code raises a
			// message dialog rather than a toast.
			if (null == _phonecode || _phonecode.equals("")) {
				AppHelper.showMessage(this, R.string.alerttitle_error,
						R.string.error_noinputlogoncode);
			} else {
				// Registration is posted with an empty token.
				String token = "";

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("mobile", _loginName);
				map.put(DataModel.UserInfoModel.Password.getId(), _password);
				map.put("usercode", usercode);
				map.put("phonecode", _phonecode);
				map.put("apptype", "0");
				map.put("appseq", BaiduPushUtils.getChannelIdInfo());

				if (loading == null) {
					loading = DialogHelper.getWaitDialog(this, loading, "正在登录...");
					loading.setCanceledOnTouchOutside(false);
				}
				WaitDialog.show(this, loading);

				HttpClientBase.postAsyn(this, token,
						BeauticianCommand.REGISTER, map,
						new HttpClientBase.ResultCallback() {

							@Override
							public void doSuccess(String result) {
								WaitDialog.dismiss(RegisterActivity.this,
										loading);
								// Runs before InitInfoActivity opens; if parsing fails, the error
								// is only printed and the next screen still opens.
								saveLoginInfo(result);

								// 登录成功 用户认证
								Intent intent = new Intent(
										RegisterActivity.this,
										InitInfoActivity.class);
								startActivity(intent);
								finish();
							}

							@Override
							public void doFail(String request) {
								WaitDialog.dismiss(RegisterActivity.this,
										loading);
							}

						});

			}
		}
	}

	private void saveLoginInfo(String result) {
		try {
			SPApplication app = ((SPApplication) getApplication());
			// The reply is parsed once for each field, and userInfo arrives as a JSON string that
			// is parsed again into an object.
			String token = new JSONObject(result).getString("token");
			String userInfo = new JSONObject(result).getString("userInfo");
			app.setUserInfo(new JSONObject(userInfo));
			app.setToken(token);
			app.setIsTry(AppConst.HasLogonStatus.NO.getId());// 非游客
			app.setHasLogon(AppConst.HasLogonStatus.YES.getId());// 已登录
			// The session is written to the private "logonContext" preferences through
			// AppHelper.saveLogonContext.
			SharedPreferences sp = this.getSharedPreferences("logonContext",
					Context.MODE_PRIVATE);
			AppHelper.saveLogonContext(app.getLogonContext(), sp, this);

		} catch (JSONException e) {
			// On a parse failure the remaining steps are skipped, so nothing is stored in the app
			// or in preferences.
			e.printStackTrace();
		}
	}

	/**
	 * Empties and unlocks the form for a new number; hasBind is not reset, so getBindState keeps
	 * the unbind button visible once a code has been sent.
	 */
	private void clearText() {

		nameText.setText("");
		pswText.setText("");
		codeText.setText("");
		nameText.setEnabled(true);
		pswText.setEnabled(true);
		getBindState();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the login screen like the header back button; false is returned
		// after this activity has already been finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoLoginPage();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void gotoLoginPage() {
		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		this.finish();
	}

	/**
	 * Attached to both name and password, so a change in either field re-checks both and unlocks
	 * the SMS button only when each holds text after trimming.
	 */
	private class AccountTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (nameText.getText().toString().trim().length() > 0
					&& pswText.getText().toString().trim().length() > 0) {
				smsButton.setClickable(true);
				smsButton.setChecked(false);
			} else {
				smsButton.setClickable(false);
				smsButton.setChecked(true);
			}
		}
	}

	/**
	 * Enables the login button only while the code field holds text after trimming.
	 */
	private class CodeTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (codeText.getText().toString().trim().length() > 0) {
				loginButton.setEnabled(true);
			} else {
				loginButton.setEnabled(false);
			}
		}
	}
}
