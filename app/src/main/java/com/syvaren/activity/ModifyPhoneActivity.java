/*
 * Edits a single value and returns it to the caller. Without a "key" extra the value is a phone
 * number and needs at least 11 characters. With a key it is a count for "4key" or an amount
 * otherwise, and it must not be empty. Confirm returns the trimmed text under "mobile" with result
 * code 151.
 */
package com.syvaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.syvaren.R;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;

/**
 * 修改电话页面
 */
public class ModifyPhoneActivity extends BaseActivity {

	private EditText et;

	private String value;
	public static final String TYPE_MOBILE = "mobile";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_phone;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);

		// Null selects phone mode; any other value selects count or amount mode.
		value = getIntent().getStringExtra("key");
		et = (EditText) findViewById(R.id.id_modify_phone_et);

		if (value != null) {

			if (value.equals("4key")) {
				et.setHint("请输入次数");
			} else {
				et.setHint("请输入金额");
			}
		}

		String old_moblie = getIntent().getStringExtra("mobile");
		if (old_moblie != null) {
			et.setText(old_moblie);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.confirm_btn:

			String mobile = et.getText().toString().trim();
			if (value == null) {
				// Only length is checked, so any text of 11 or more characters is accepted as a
				// phone number.
				if (mobile.length() < 11) {
					AppToast.show("请输入正确的手机号码");
					return;
				}
			} else {
				if (mobile.equals("")) {
					AppToast.show("请输入金额");
					return;
				}
			}

			Intent i = new Intent();
			// The result goes under the "mobile" key in every mode, including count and amount.
			i.putExtra(TYPE_MOBILE, mobile);
			setResult(151, i);
			finish();
			break;
		}
	}
}
