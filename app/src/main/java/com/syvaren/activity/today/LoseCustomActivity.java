/*
 * Hosts CustomFragment in the activity's container with filter arguments that switch on only the
 * lost-customer flag.
 */
package com.syvaren.activity.today;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.syvaren.R;
import com.syvaren.fragment.beautician.CustomFragment;
import com.syvaren.ui.activity.base.BaseActivity;

public class LoseCustomActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window when the keyboard appears instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_custom_birthday);
		init();
	}

	private void init() {
		// Customer list filtered to lost customers only
		Fragment fragment = new CustomFragment();
		Bundle bundle = new Bundle();
		bundle.putString("birthdateType", "N");
		bundle.putString("loseType", "Y");
		bundle.putString("newType", "N");
		bundle.putString("arrearType", "N");
		fragment.setArguments(bundle);
		// Replacing rather than adding leaves this fragment as the container's only one.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_custom_birthday, fragment).commit();
	}
}
