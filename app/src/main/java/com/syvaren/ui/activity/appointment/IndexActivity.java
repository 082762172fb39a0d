/*
 * Picks the appointment home screen by the logged-in user's type. An empty type starts
 * LoginActivity with the account action. Otherwise beautician and consultant users get
 * MainBeantyFragment, managers ManagerMainFragment, and master or amaldar users BossMainFragment,
 * placed into the content container.
 */
package com.syvaren.ui.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvaren.LoginActivity;
import com.syvaren.R;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.ui.fragment.beanty.MainBeantyFragment;
import com.syvaren.ui.fragment.boss.BossMainFragment;
import com.syvaren.ui.fragment.manager.ManagerMainFragment;

public class IndexActivity extends BaseActivity {
	private BaseFragment normalFragment;
	@Override
	public int getLayoutId() {
		return R.layout.activity_appoint_common;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_title)).setText("预约");
		findViewById(R.id.navBack).setOnClickListener(this);
		String userType = AppContext.getContext().getUserType();
		// The login screen is started on top, and this activity stays on the stack with no
		// fragment added.
		if (userType.isEmpty()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setAction(getResources().getString(R.string.action_account));
			startActivity(intent);
		} else {
			// Two user types share the beautician screen.
			if (userType.equals(AppConst.UserType.Beautician.getId()) || userType.equals(AppConst.UserType.Consultant.getId())) {
				normalFragment = new MainBeantyFragment();
			} else if (userType.equals(AppConst.UserType.Manager.getId())) {
				normalFragment = new ManagerMainFragment();
			} else if (userType.equals(AppConst.UserType.Master.getId()) || userType.equals(AppConst.UserType.Amaldar.getId())) {
				normalFragment = new BossMainFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content, normalFragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		default:
			break;
		}
	}
}
