/*
 * Shows the evaluation fragment under a header titled from the intent's "title" extra, with the
 * header's extra button hidden. Every finish, whether from the back button or elsewhere, reports
 * result 111 and posts the title.
 */
package com.syvaren.activity.job.daily;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.fragment.daily.DailyEvaluateFragment;
import com.syvaren.ui.activity.base.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * Hosts DailyEvaluateFragment, which reads the report's "wrid" and "sendtime" from this screen's
 * extras, under the "title" extra. On closing it returns 111 and posts the title on EventBus, so
 * the screen that opened it (the daily report or invitation list listening for that title)
 * reloads the likes and comments.
 */
public class DailyEvaluateActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_study;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.head_more).setVisibility(View.GONE);
		findViewById(R.id.navBack).setOnClickListener(this);
		// Added only on first creation. A recreated activity gets the fragment back from its saved
		// state, and replacing it again would build a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.linearLayout, new DailyEvaluateFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.navBack) {
			finish();
		}
	}

	@Override
	public void finish() {
		// Set before super.finish so the caller receives it. A missing title is never posted to
		// EventBus.
		setResult(111);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			EventBus.getDefault().post(title);
		}
		super.finish();
	}
}
