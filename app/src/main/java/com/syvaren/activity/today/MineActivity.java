/*
 * A shell whose layout holds one container for MineFragment, and everything shown comes from that
 * fragment.
 */
package com.syvaren.activity.today;

import android.os.Bundle;

import com.syvaren.R;
import com.syvaren.fragment.beautician.MineFragment;
import com.syvaren.ui.activity.base.BaseActivity;

/**
 * The "mine" screen: hosts MineFragment, which has its own header and back button.
 */
public class MineActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mine;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Added only on first creation, since a recreated activity restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new MineFragment()).commit();
		}
	}
}
