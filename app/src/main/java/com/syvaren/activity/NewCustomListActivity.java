/*
 * Shows the activity_new_custom_list layout and adds no behaviour of its own.
 */
package com.syvaren.activity;

import android.os.Bundle;

import com.syvaren.R;
import com.syvaren.ui.activity.base.BaseActivity;

public class NewCustomListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_custom_list);
	}

}
