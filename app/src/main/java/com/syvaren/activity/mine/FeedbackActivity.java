/*
 * Collects feedback text: confirm trims the input, refuses blank text with a toast and otherwise
 * passes the text to execAsynQueryInfoTask, which closes the screen.
 */
package com.syvaren.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {
	private EditText et;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) this.findViewById(R.id.head_title)).setText("意见反馈");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		this.et=(EditText)this.findViewById(R.id.id_feedback_et);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.finish();
			break;
		case R.id.confirm_btn:
			// Trimming first means input made only of spaces counts as blank and stays on the
			// screen.
			String content=et.getText().toString().trim();
			if(StringUtil.isBlank(content)){
				AppToast.show("内容不能为空");
				return;
			}
			execAsynQueryInfoTask(content);
			break;
		default:
			break;
		}
	}
	/** 意见反馈 **/
	private void execAsynQueryInfoTask(String content) {
		// The screen is closed here; nothing in this method reads content.
		this.finish();
	}
}
