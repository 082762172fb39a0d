/*
 * Hosts the app's main screen: a bottom bar of five tabs whose taps swap a fragment into
 * R.id.fragment_content, with the home message page shown first. onCreate wires the tab layouts
 * and the QR code view to this activity's onClick, and onStart then hides or shows tabs by the
 * user type held in the application. changeNavBut keeps the tab icons, the QR code view and the
 * title in step with the selected index. The back key is kept from the default handling.
 */
package com.syvaren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.fragment.beautician.StudyFragment;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.ui.fragment.boss.BossMainFragment;
import com.syvaren.ui.fragment.manager.ManagerMainFragment;

/**
 * 主框架
 */
public class MainActivity extends BaseActivity  {
	/**
	 * Tab icon view ids in bar order. An index into this array is the position passed to
	 * changeNavBut, so 0 is home, 1 custom, 2 statistic, 3 appoint and 4 my, matching the indices
	 * used in onClick.
	 */
	private int[] buts = new int[] { R.id.home_id, R.id.custom_id, R.id.statistic_id, R.id.appoint_id, R.id.my_id };

	private View qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);

		findViewById(R.id.home_layout).setOnClickListener(this);
		findViewById(R.id.statistic_layout).setOnClickListener(this);
		findViewById(R.id.appoint_layout).setOnClickListener(this);
		findViewById(R.id.my_layout).setOnClickListener(this);
		findViewById(R.id.custom_layout).setOnClickListener(this);

		qrcode = findViewById(R.id.qr_code);
		qrcode.setOnClickListener(this);

		// Highlights the home icon before the home fragment is attached below. The QR code
		// visibility set here is set again by onStart, which runs after onCreate.
		changeNavBut(0);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment f = new MsgFragment((SPApplication) getApplication());
		transaction.replace(R.id.fragment_content, f);
		// commitAllowingStateLoss lets the commit proceed even after the activity state has been
		// saved, though such a change may then be missing from that saved state.
		transaction.commitAllowingStateLoss();

	}

	@Override
	public void onStart() {
		super.onStart();
		// 根据系统用户类型，确定底部Tab，哪个显示和哪个不显示
		SPApplication application = (SPApplication)getApplication();
		// Visibility is recomputed on every start, so a user type that changed while the activity
		// was stopped takes effect when it returns. A null type shows the custom and appoint tabs
		// and hides the QR code.
		String uType = application.getUserType();
		// trim() lets a type with surrounding spaces still match its id.
		if (null != uType && uType.trim().equals(AppConst.UserType.Master.getId())) {
			findViewById(R.id.custom_layout).setVisibility(View.GONE);// 不可见
		} else {
			findViewById(R.id.custom_layout).setVisibility(View.VISIBLE);// 可见
		}

		if (null != uType && uType.trim().equals(AppConst.UserType.Amaldar.getId())) {
			findViewById(R.id.appoint_layout).setVisibility(View.GONE);// 不可见
		} else {
			findViewById(R.id.appoint_layout).setVisibility(View.VISIBLE);// 可见
		}

		// Only Master and Manager users get the QR code entry.
		if (null != uType
				&& (uType.trim().equals(AppConst.UserType.Master.getId()) || uType.trim().equals(
						AppConst.UserType.Manager.getId()))) {
			findViewById(R.id.qr_code).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.qr_code).setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Each case marks its tab selected first, then builds a new fragment and replaces the
		// current content, so a repeated tap on the same tab reloads that page from scratch.
		FragmentManager fragmentManager;
		FragmentTransaction transaction;
		switch (v.getId()) {
		case R.id.home_layout:
			changeNavBut(0);
			fragmentManager = getSupportFragmentManager();
			transaction = fragmentManager.beginTransaction();
			Fragment f0 = new MsgFragment((SPApplication) getApplication());
			transaction.replace(R.id.fragment_content, f0);
			transaction.commitAllowingStateLoss();
			break;
		case R.id.custom_layout:
			changeNavBut(1);
			fragmentManager = getSupportFragmentManager();
			transaction = fragmentManager.beginTransaction();
			Fragment f1 = new CustomFragment((SPApplication) getApplication());
			transaction.replace(R.id.fragment_content, f1);
			transaction.commitAllowingStateLoss();
			break;
		case R.id.statistic_layout:
			changeNavBut(2);
			fragmentManager = getSupportFragmentManager();
			transaction = fragmentManager.beginTransaction();
			Fragment perFragment = new PerformanceFragment((SPApplication) getApplication());
			transaction.replace(R.id.fragment_content, perFragment);
			transaction.commitAllowingStateLoss();
			break;
		case R.id.appoint_layout:
			changeNavBut(3);
			fragmentManager = getSupportFragmentManager();
			// 根据用户类型区分点点预约和工作计划界面
			BaseFragment schedule = null;
			// The type is read from AppContext here, while onStart reads it from the SPApplication
			// instance.
			String userType = AppContext.getContext().getUserType();

			// Manager gets ManagerMainFragment and Master gets BossMainFragment. For an Amaldar
			// user, whose appoint tab onStart hides, the current fragment stays in place.
			if (userType.equals(AppConst.UserType.Manager.getId()))
				schedule = new ManagerMainFragment();
			else if (userType.equals(AppConst.UserType.Master.getId()))
				schedule = new BossMainFragment();
			else if (userType.equals(AppConst.UserType.Amaldar.getId()))
				break;

			// schedule stays null for a type other than Manager, Master or Amaldar, e.g. "" before
			// login data is loaded; the fragment is not replaced then.
			if (null == schedule)
				break;
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragment_content, schedule);
			transaction.commitAllowingStateLoss();
			break;
		case R.id.my_layout:
			changeNavBut(4);
			fragmentManager = getSupportFragmentManager();
			Fragment study = new StudyFragment();
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragment_content, study);
			transaction.commitAllowingStateLoss();
			break;

		}
	}

	/**
	 * 改变导航条标识
	 * 
	 * @param postion 选中的导航按钮位置
	 */
	public void changeNavBut(int postion) {
		// Index 0 (home) shows the QR code view and every other index hides it. Index 4 (my) hides
		// the title bar.
		if (postion == 0)
			qrcode.setVisibility(View.VISIBLE);
		else
			qrcode.setVisibility(View.GONE);

		if (postion == 4)
			findViewById(R.id.title).setVisibility(View.GONE);
		else
			findViewById(R.id.title).setVisibility(View.VISIBLE);

		// For example, changeNavBut(3) gives appoint_id the nav_appoint_tab_select image and the
		// selected state, and the other four icons their normal images.
		for (int i = 0; i < buts.length; i++) {
			ImageView localImageView = (ImageView) findViewById(buts[i]);
			localImageView.setScaleType(ScaleType.CENTER_INSIDE);
			if (i == postion) {
				localImageView.setImageResource(getButSelectImg(buts[i]));
				localImageView.setSelected(true);
			} else {
				localImageView.setImageResource(getButNormalImg(buts[i]));
				localImageView.setSelected(false);
			}
		}
	}

	/**
	 * 获取选中图片
	 */
	private int getButSelectImg(int buttonId) {
		// -1 is returned only for an id outside the five tab ids. Every id in buts is matched, so
		// changeNavBut never receives it.
		int libId = -1;
		switch (buttonId) {
		case R.id.home_id:
			libId = R.drawable.nav_home_tab_select;
			break;
		case R.id.custom_id:
			libId = R.drawable.nav_custom_tab_select;
			break;
		case R.id.statistic_id:
			libId = R.drawable.nav_statistic_tab_select;
			break;
		case R.id.appoint_id:
			libId = R.drawable.nav_appoint_tab_select;
			break;
		case R.id.my_id:
			libId = R.drawable.nav_my_tab_select;
			break;

		}

		return libId;
	}

	/**
	 * 获取正常状态图片
	 */
	private int getButNormalImg(int buttonId) {
		// Same mapping as getButSelectImg but to the unselected images, again with -1 for an
		// unmatched id.
		int libId = -1;
		switch (buttonId) {
		case R.id.home_id:
			libId = R.drawable.nav_home_tab;
			break;
		case R.id.custom_id:
			libId = R.drawable.nav_custom_tab;
			break;
		case R.id.statistic_id:
			libId = R.drawable.nav_statistic_tab;
			break;
		case R.id.appoint_id:
			libId = R.drawable.nav_appoint_tab;
			break;
		case R.id.my_id:
			libId = R.drawable.nav_my_tab;
			break;

		}

		return libId;
	}

	/**
	 * Starts PopWebViewActivity with the main-page action string. A null url leaves the "passurl"
	 * extra unset.
	 */
	public void openPopWebview(String url) {
		Intent intent = new Intent(this, PopWebViewActivity.class);
		if (url != null)
			intent.putExtra("passurl", url);
		String actionStr = getResources().getString(R.string.action_mainpage);
		intent.putExtra("action", actionStr);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false here skips super.onKeyDown for the back key, so the activity's default
		// back handling is not started and the screen stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) // 不允许响应返回操作
			return false;
		return super.onKeyDown(keyCode, event);
	}

}
