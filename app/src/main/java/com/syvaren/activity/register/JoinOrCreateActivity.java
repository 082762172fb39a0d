/*
 * Lets a user with no salon yet choose between joining an existing one and creating one, and
 * refreshes the user's data from the server each time the screen opens. init wires the join,
 * create and "返回登录" buttons to onClick, which starts JoinStoreActivity, CreateBeautyActivity or
 * LoginActivity. Only the login route finishes this screen. The refresh callback first stores the
 * returned userInfo and logon context through saveLoginInfo, and only then checks orgid to decide
 * whether to jump to the main page.
 */
package com.syvaren.activity.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syvaren.LoginActivity;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入或创建美容院
 */
public class JoinOrCreateActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_create;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.head_title)).setText("选择");
        // The back arrow is hidden to match the consumed Back key, so the only ways off this
        // screen are the login link, one of the two choices or the automatic jump.
        findViewById(R.id.navBack).setVisibility(View.GONE);
        findViewById(R.id.id_register_join).setOnClickListener(this);
        findViewById(R.id.id_register_create).setOnClickListener(this);

        TextView moreText = (TextView) findViewById(R.id.head_more);
        moreText.setText("返回登录");
        moreText.setVisibility(View.VISIBLE);
        moreText.setOnClickListener(this);


        // Runs on every open of this screen, so a user whose join was approved elsewhere goes
        // straight to the main page.
        freshenUserInfoTask();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_more:
                gotoLoginPage();
                break;
            case R.id.id_register_join:
                gotoJoinPage();
                break;
            case R.id.id_register_create:
                gotoCreatePage();
                break;
            default:
                break;
        }
    }

    private void gotoLoginPage() {
        Intent mIntent = new Intent();
        mIntent.setClass(JoinOrCreateActivity.this, LoginActivity.class);
        startActivity(mIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        // Finishing here means the login page does not sit above this screen in the back stack.
        finish();
    }

    private void gotoJoinPage() {
        // This does not call finish, so this screen stays beneath the join page in the back stack.
        Intent mIntent = new Intent(JoinOrCreateActivity.this,JoinStoreActivity.class);
        startActivity(mIntent);
    }

    private void gotoCreatePage() {
        Intent mIntent = new Intent(JoinOrCreateActivity.this,
                CreateBeautyActivity.class);
        // As with joining, this screen is kept beneath the create page.
        startActivity(mIntent);
    }
    /**
     * Consumes Back so the user cannot return to earlier registration steps; other keys are
     * passed to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新用户信息
     */
    private void freshenUserInfoTask() {
        String token = AppContext.getContext().getToken();
        // No wait dialog is shown and doFail does nothing, so if the request fails the user simply
        // stays on the choice screen.
        HttpClientBase.postAsyn(JoinOrCreateActivity.this, token,
                BeauticianCommand.FRESHEN_USER_INFO,
                new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        // This runs before the orgid check. If the response cannot be parsed, the
                        // exception is caught inside saveLoginInfo, and the check below still runs
                        // on whatever user data was held before.
                        saveLoginInfo(result);
                        System.out.println(AppContext.getContext().getUserVO().orgid);
                        // An orgid of "0" means the user has no salon yet and stays here. Any
                        // other value means they are already in one. If orgid is null, this line
                        // throws.
                        if (!AppContext.getContext().getUserVO().orgid
                                .equals("0")) {
                            Intent mIntent = new Intent();
                            mIntent.setClass(JoinOrCreateActivity.this,
                                    BeauticianMainActivity.class);
                            startActivity(mIntent);
                            // Finishing removes this screen, so Back on the main page cannot
                            // return to it.
                            finish();
                        }
                    }

                    @Override
                    public void doFail(String request) {

                    }

                });
    }

    private void saveLoginInfo(String result) {
        try {
            SPApplication app = (SPApplication) getApplication();
            JSONObject json = new JSONObject(result);
            // getString throws JSONException when userInfo is absent. In that case nothing below
            // runs, and nothing is stored or persisted.
            String userInfo = json.getString("userInfo");
            app.setUserInfo(new JSONObject(userInfo));
            // Unlike the other screens, this one also marks the user as logged on, since the
            // refreshed data completes the session.
            app.setHasLogon(AppConst.HasLogonStatus.YES.getId());
            SharedPreferences sp = getSharedPreferences("logonContext",
                    android.content.Context.MODE_PRIVATE);
            // The context is written to the app-private "logonContext" preferences file, so the
            // session survives a restart of the app.
            AppHelper.saveLogonContext(app.getLogonContext(), sp, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
