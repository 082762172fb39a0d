/*
 * Collects an organisation name, a contact name and a mobile number for a trial application,
 * checks them in that order, and posts them to the trial registration endpoint. On success it
 * records a "hadTry" flag in the "tryContext" preferences and opens LoginProbationActivity. On
 * failure it only closes the wait dialog. The back key and navBack return to LoginActivity.
 */
package com.syvaren.activity.probation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.LoginActivity;
import com.syvaren.R;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 试用申请
 */
public class RegisterProbationActivity extends BaseActivity {

    private EditText orgNameText;
    private EditText nameText;
    private EditText mobileText;
    /**
     * Created on the first valid submit and reused for later ones.
     */
    public WaitDialog loading = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_probation_register;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView)findViewById(R.id.head_title)).setText("试用");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_probation_register).setOnClickListener(this);

        orgNameText = (EditText)findViewById(R.id.id_probation_orgname);
        nameText = (EditText)findViewById(R.id.id_probation_name);
        mobileText = (EditText)findViewById(R.id.id_probation_mobile);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                gotoLoginPage();
                break;
            case R.id.id_probation_register://提交注册按钮
                commitUseCardTask();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is redirected to LoginActivity, and the superclass handler is not called for this
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoLoginPage();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void gotoLoginPage(){
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);
        // Finishing after startActivity takes this screen off the back stack.
        finish();
    }

    /**
     * Fields are checked in order, and only the first problem is shown as a toast. The mobile
     * number passes only if it is not blank and has at least 11 characters; for example, a
     * 10-character entry is rejected.
     */
    private void commitUseCardTask() {
        final String orgname = orgNameText.getText().toString();
        if(StringUtil.isBlank(orgname)) {
            AppToast.show("请输入机构名称");
        }else {
            final String name = nameText.getText().toString();
            if(StringUtil.isBlank(name)){
                AppToast.show("请输入姓名");
            }else {
                final String mobile = mobileText.getText().toString();
                if(StringUtil.isBlank(mobile) || mobile.length() < 11){
                    AppToast.show("请输入正确电话号码");
                }else{
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("orgname", orgname);
                    params.put("name", name);
                    params.put("mobile", mobile);
                    // The request carries whatever token the app context currently holds.
                    final String token = AppContext.getContext().getToken();
                    if (loading == null) {
                        loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
                        loading.setCanceledOnTouchOutside(false);
                    }
                    WaitDialog.show(RegisterProbationActivity.this, loading);
                    HttpClientBase.postAsyn(RegisterProbationActivity.this, token, BeauticianCommand.PROBATION_REGISTER, params, new HttpClientBase.ResultCallback() {

                        @Override
                        public void doSuccess(String result) {
                            // Dismisses the dialog, records the flag, then moves to the trial
                            // login screen, in that order.
                            WaitDialog.dismiss(RegisterProbationActivity.this, loading);
                            saveHadTryInfo();
                            gotoLogin();
                        }

                        @Override
                        public void doFail(String request) {
                            WaitDialog.dismiss(RegisterProbationActivity.this, loading);
                        }

                    });
                }
            }
        }
    }

    //缓存已经申请过试用账号
    private void saveHadTryInfo(){
        SharedPreferences sp = RegisterProbationActivity.this.getSharedPreferences("tryContext", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("hadTry", true);
        // commit writes synchronously, so the flag is saved before the screen switches.
        edit.commit();
    }

    private void gotoLogin(){
        // Finishing here leaves the trial login screen in place of this form.
        Intent intent = new Intent(this, LoginProbationActivity.class);
        startActivity(intent);
        finish();
    }

}
