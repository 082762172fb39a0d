package com.syvaren.activity.today;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syvaren.R;
import com.syvaren.fragment.beautician.CustomFragment;
import com.syvaren.ui.activity.base.BaseActivity;

public class LoseCustomActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 32 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE: the layout shrinks when the
		// keyboard opens.
		getWindow().setSoftInputMode(32);
		setContentView(R.layout.activity_custom_birthday);
		init();
	}

	private void init() {
		// Customer list filtered to lost customers only
		Fragment fragment = new CustomFragment();
		Bundle bundle = new Bundle();
		// Exactly one filter is "Y"; the other three must be "N".
		bundle.putString("birthdateType", "N");
		bundle.putString("loseType", "Y");
		bundle.putString("newType", "N");
		bundle.putString("arrearType", "N");
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.id_custom_birthday, fragment).commit();
	}
}
