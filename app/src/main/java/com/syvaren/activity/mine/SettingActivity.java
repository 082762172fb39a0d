/*
 * Two entries: one flags the today page for a rebuild and opens its module chooser, the other
 * sends the user to the system's details page for this app. Nothing is stored here, and the notice
 * label only reports what the system answers.
 */
package com.syvaren.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.fragment.beautician.TodayFragment;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.NotificationsUtils;

/**
 * Settings: which modules the today page shows (SettingTodayActivity), and whether the app may
 * post notifications, which opens the system's settings of this app to change it.
 */
public class SettingActivity extends BaseActivity {

	private TextView noticeText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("设置");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_setting_today).setOnClickListener(this);
		noticeText = (TextView) findViewById(R.id.id_setting_notice);
		noticeText.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every return, since the user may have changed it in the system settings.
		noticeText.setText(NotificationsUtils.isNotificationEnabled(this) ? "消息通知：已开启" : "消息通知：未开启");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.id_setting_today:
				// as the workbench's own "add" button does: its next resume rebuilds the grids
				TodayFragment.KEYWORD = "update";
				startActivity(new Intent(this, SettingTodayActivity.class));
				break;
			case R.id.id_setting_notice:
				// The system details page of this package, addressed by a package: URI. The label
				// catches up in onResume when the user comes back.
				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
				break;
		}
	}
}
