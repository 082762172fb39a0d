/*
 * Changes the password: changePwd checks the three fields, encodes the old and new values with
 * AppHelper.passwordEncode and passes them to modifyPSWTask. That task shows a wait dialog and
 * posts MODIFY_PASSWORD with the user's token. On success a non-cancelable alert tells the user to
 * sign in again; its button clears the application context and opens LoginActivity, while on
 * failure the dialog is dismissed and a toast is shown.
 */
package com.syvaren.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.LoginActivity;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity {
	private EditText oldpwd, newpwd, confirmpwd;
	/**
	 * Created on the first submit and reused for later submits in the same screen.
	 */
	public WaitDialog loading = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_password;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) this.findViewById(R.id.head_title)).setText("修改密码");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		oldpwd = (EditText) this.findViewById(R.id.oldPassWord);
		newpwd = (EditText) this.findViewById(R.id.newPassWord);
		confirmpwd = (EditText) this.findViewById(R.id.confirmNewPassWord);
	}

	private void changePwd() {
		String _oldpwd = oldpwd.getText().toString();
		String _newpwd = newpwd.getText().toString();
		String _confirmpwd = confirmpwd.getText().toString();
		// Checks run in order old, new, confirm, and the first failure stops with a toast; the
		// text is not trimmed, so spaces count as characters.
		if (_oldpwd != null && !_oldpwd.equals("")) {
			_oldpwd = AppHelper.passwordEncode(_oldpwd);
		} else {
			AppToast.show("请输入密码");
			return;
		}
		if (_newpwd != null && !_newpwd.equals("")) {
			// An empty confirm field gives the same mismatch message, e.g. new "abc" with confirm
			// "abd" or "" stops here and nothing is sent.
			if (_confirmpwd != null && !_confirmpwd.equals("") && _confirmpwd.equals(_newpwd)) {
				// Only the new value is encoded; the confirm value is used solely for the
				// comparison.
				_newpwd = AppHelper.passwordEncode(_newpwd);
			} else {
				AppToast.show("新密码两次输入不一致！");
				return;
			}
		} else {
			AppToast.show("请输入新密码");
			return;
		}
		modifyPSWTask(_oldpwd, _newpwd);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.finish();
			break;
			case R.id.confirm_btn:
				changePwd();
				break;
		default:
			break;
		}
	}

	/** 修改密码 **/
	private void modifyPSWTask(String oldpassword, String newpassword) {
		// The dialog is built once; later submits only show it again.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this,loading);
		// Both values sent here are already encoded by changePwd.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oldpassword",oldpassword);
		params.put("newpassword",newpassword);
		String token= AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this,token,BeauticianCommand.MODIFY_PASSWORD,params,new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// The wait dialog is dismissed before the alert so the two are not shown together.
				WaitDialog.dismiss(ModifyPasswordActivity.this,loading);
				AlertDialog.Builder alert = new AlertDialog.Builder(ModifyPasswordActivity.this);
				alert.setTitle("提示").setMessage("修改成功，请重新登录后再使用！")// 内容
						.setIcon(android.R.drawable.ic_dialog_info)// 设置图标
						.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SPApplication app = (SPApplication) getApplication();
								// The context is cleared before LoginActivity starts, so the next
								// screen starts from a cleared context.
								app.clearContext();
								Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
								startActivity(intent);
								// Finishing removes this screen, so going back from the login
								// screen does not return here.
								finish();
							}
						}).create();
				// Not cancelable, so the alert can only be closed with its button, which always
				// leads to the login screen.
				alert.setCancelable(false);
				alert.show();
			}

			@Override
			public void doFail(String request) {
				// The dialog is dismissed on failure too, so the user can correct the fields and
				// submit again.
				WaitDialog.dismiss(ModifyPasswordActivity.this,loading);
				AppToast.show("修改失败!");
			}
		});
	}
}
