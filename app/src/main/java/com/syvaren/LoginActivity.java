/*
 * Drives the login screen. It reads whether the application object already holds a login name, and
 * shows either the unbind button or the SMS-code field to match. When no name is stored, the user
 * enters a name and password and requests a code: SEND_CODE returns a usercode and starts a
 * 90-second countdown on the toggle. Login then sends that usercode, the typed phone code and the
 * push device id; when a name is stored, it sends the stored token instead. Login starts only
 * after the storage-write permission request reports success for request code 1. The response is
 * checked for its extDate days, saved into the application and shared preferences, and then routes
 * to the main or join/create screen, just as onResume does when saved logon state says the user is
 * logged in.
 */
package com.syvaren;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.sdk.android.push.CommonCallback;
import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.activity.probation.LoginProbationActivity;
import com.syvaren.activity.probation.RegisterProbationActivity;
import com.syvaren.activity.register.JoinOrCreateActivity;
import com.syvaren.activity.register.RegisterActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.DataModel;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.GlobalConstant;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.help.Constants;
import com.syvaren.help.contract.ShopContent;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends MPermissionsActivity {
    /**
     * codeText is read only by goLogin and cleared by clearText; nameText and pswText feed both
     * the code request and the login request.
     */
    private EditText nameText, pswText, codeText;
    private Button loginButton, unBindButton;
    private ToggleButton smsButton;

    /**
     * Filled from the SEND_CODE response and sent with the phone code on an unbound login; stays
     * the empty string if no code was requested.
     */
    private String usercode = "";

    /**
     * Set to 90 by setButtonTime and decremented once per runnable tick; zero ends the countdown.
     */
    private int resendSMSTime;// 重新发送短信的等待时间s

    /**
     * Set only by getBindState: true when the application user has a non-blank loginname. It
     * decides whether unbind calls the server, whether login sends a token or a code, and whether
     * saveLoginInfo overwrites the stored token and user info.
     */
    public boolean hasBind;

    /**
     * Assigned in init, so it refers to the most recently initialised login screen.
     */
    public static LoginActivity instaince;

    /**
     * Created lazily by whichever of getUserCode, goLogin or unbindToken runs first, then reused
     * by all three.
     */
    public WaitDialog loading = null;

    private Handler handler = new Handler();

    /**
     * One countdown tick, posted every 1000 ms by itself until resendSMSTime reaches zero.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (smsButton != null) {
                // Zero or below stops the loop and re-enables the toggle; the text keeps showing
                // the last count.
                if (resendSMSTime <= 0) {
                    handler.removeCallbacks(runnable);
                    smsButton.setClickable(true);
                    smsButton.setChecked(false);
                } else {
                    // The pre-decrement means the first tick after setButtonTime shows 89. When
                    // the count reaches 0 it is shown for one more second, so the toggle unlocks
                    // about 91 seconds after the code was sent.
                    smsButton.setText("重新发送" + "\n" + "还有" + (--resendSMSTime) + "秒");
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_new;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        instaince=this;
        ((TextView) findViewById(R.id.head_title)).setText("美软");
        findViewById(R.id.navBack).setVisibility(View.GONE);

        findViewById(R.id.id_login_probation).setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.id_login_login);
        loginButton.setOnClickListener(this);

        unBindButton = (Button) findViewById(R.id.id_login_unbind);
        smsButton = (ToggleButton) findViewById(R.id.id_login_sms);

        // The toggle starts checked and unclickable until AccountTextWatcher sees both fields
        // non-blank.
        smsButton.setClickable(false);
        smsButton.setChecked(true);
        nameText = (EditText) findViewById(R.id.id_login_name);
        pswText = (EditText) findViewById(R.id.id_login_password);
        codeText = (EditText) findViewById(R.id.id_login_verifycode_editText);

        unBindButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);

        // The same watcher is added to both fields because its check reads both fields, whichever
        // one changed.
        nameText.addTextChangedListener(new AccountTextWatcher());
        pswText.addTextChangedListener(new AccountTextWatcher());

        // Must run after the views are looked up, since it writes to nameText, unBindButton and
        // loginButton.
        getBindState();

        // An "activity" extra marks a screen opened for a result: the trial entry is hidden, and a
        // successful login returns appId instead of navigating.
        if (getIntent() != null && getIntent().getStringExtra("activity") != null) {
            findViewById(R.id.id_login_probation).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_login_unbind:
                // The server is told first: clearing the bind resets hasBind.
                if (hasBind) {
                    unbindToken();
                }
                // Flag 0 makes clearBindApp show its success message; clearText then re-enables
                // the fields and re-runs getBindState against the cleared context.
                clearBindApp(0);
                clearText();
                break;
            case R.id.id_login_sms:
                // Unchecked before the request; setButtonTime checks it again only if the code
                // request succeeds.
                smsButton.setChecked(false);
                getUserCode();
                break;
            case R.id.id_login_login:
                // goLogin runs only when permissionSuccess is called with code 1; nothing here
                // handles a refusal.
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                break;
            case R.id.id_login_probation:
                gotoProbationPager();
                break;
            case R.id.id_login_register:
                gotoRegisterPager();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转注册页面
     */
    private void gotoRegisterPager() {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
        // Finishing means Back from the registration screen does not return here.
        finish();
    }

    /**
     * 跳转注册试用页面
     */
    private void gotoProbationPager() {
        SharedPreferences sp = getSharedPreferences("tryContext", Activity.MODE_PRIVATE);
        // The hadTry flag in the tryContext preferences chooses the trial login screen; when it is
        // missing it defaults to false, which opens trial registration.
        boolean hadTry = sp.getBoolean("hadTry", false);
        Intent intent = new Intent();
        if (hadTry) {
            intent.setClass(this, LoginProbationActivity.class);
        } else {
            intent.setClass(this, RegisterProbationActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * 清除所有存储数据
     */
    public void clearBindApp(int flag) {
        SPApplication app = ((SPApplication) getApplication());
        app.clearContext();

        // Any flag other than 0 clears silently, with no message.
        if (flag == 0)
            AppHelper.showMessage(this, R.string.alerttitle_info, R.string.msg_clearbindsuccess);
    }

    /**
     * 获取绑定状态
     */
    private void getBindState() {
        // Reset first so that repeat calls from clearText reflect only the current application
        // state.
        hasBind = false;
        SPApplication app = ((SPApplication) getApplication());

        String loginname = app.getUserVO().loginname;
        if (loginname != null && !StringUtil.isBlank(loginname)) {
            nameText.setText(loginname);
            nameText.setEnabled(false);
            hasBind = true;
        }
        // When bound, login uses the token, so the code field is hidden. When unbound, INVISIBLE
        // keeps the unbind button's space in the layout.
        if (hasBind) {
            unBindButton.setVisibility(View.VISIBLE);
            findViewById(R.id.id_login_verifycode_layout).setVisibility(View.GONE);
        } else {
            unBindButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.id_login_verifycode_layout).setVisibility(View.VISIBLE);
            loginButton.setEnabled(true);
        }
    }

    /**
     * 获取验证码
     */
    private void getUserCode() {
        String _loginName = nameText.getText().toString();
        String _password = pswText.getText().toString();
        // Only exact emptiness is rejected here; a name of spaces passes, although the watcher's
        // trimmed check keeps the toggle unclickable in that case.
        if (_loginName == null || _loginName.equals("")) {
            AppToast.show("请输入登录名");
            return;
        }
        if (_password == null || _password.equals("")) {
            AppToast.show("请输入密码");
            return;
        }
        // Encoded the same way as in goLogin, so the server sees one password form for both calls.
        _password = AppHelper.passwordEncode(_password);

        Map<String, Object> map = new HashMap<>();
        map.put(DataModel.UserInfoModel.LoginName.getId(), _loginName);
        map.put(DataModel.UserInfoModel.Password.getId(), _password);

        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        // An empty token is passed because no login token exists before the code is sent.
        HttpClientBase.postAsyn(this, "",
                BeauticianCommand.SEND_CODE, map, new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        try {
                            // On a JSONException usercode keeps its old value, but the UI steps
                            // below still run.
                            usercode = new JSONObject(result).getString("usercode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        WaitDialog.dismiss(LoginActivity.this, loading);
                        // Name and password are locked so the code stays tied to them. The unbind
                        // button is shown so clearText can unlock them again.
                        nameText.setEnabled(false);
                        pswText.setEnabled(false);
                        unBindButton.setVisibility(View.VISIBLE);
                        setButtonTime();

                        // A new CodeTextWatcher is added on each successful code request, so
                        // repeated requests stack watchers.
                        codeText.addTextChangedListener(new CodeTextWatcher());
                    }

                    @Override
                    public void doFail(String request) {
                        WaitDialog.dismiss(LoginActivity.this, loading);
                    }
                });
    }

    /**
     * 设置获取验证码按钮
     */
    private void setButtonTime() {
        smsButton.setChecked(true);
        smsButton.setClickable(false);
        resendSMSTime = 90;
        smsButton.setText("重新发送" + "\n" + "还有" + resendSMSTime + "秒");
        // Starts the countdown; the unclickable toggle keeps a second request from being posted
        // while one is running.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * 登录
     */
    private void goLogin() {
        final String _loginName = nameText.getText().toString();
        String _password = pswText.getText().toString();
        String _phonecode = codeText.getText().toString();

        if (_loginName == null || _loginName.equals("")) {
            AppToast.show("请输入登录名");
            return;
        }
        if (_password == null || _password.equals("")) {
            AppToast.show("请输入密码");
            return;
        }
        _password = AppHelper.passwordEncode(_password);

        // The code is required only when unbound. For example, hasBind false with an empty code
        // field shows the "enter code" toast and sends nothing.
        if (hasBind || (_phonecode != null && !_phonecode.equals(""))) {

            Map<String, Object> map = new HashMap<>();
            map.put(DataModel.UserInfoModel.LoginName.getId(), _loginName);
            map.put(DataModel.UserInfoModel.Password.getId(), _password);
            map.put("command", "getUserInfo");
            // Stays empty on the unbound path, so the request is posted without a token.
            String token = "";
            if (hasBind) {
                token = AppContext.getContext().getToken();
                map.put("token", token);
            } else {
                map.put("usercode", usercode);
                map.put("phonecode", _phonecode);
                map.put("apptype", "0");
                // The push service device id ties this install to the account on first binding.
                map.put("appseq", SPApplication.pushService.getDeviceId());
                map.put("first", AppConst.booleanString.No.getId());
            }

            if (loading == null) {
                loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
                loading.setCanceledOnTouchOutside(false);
            }
            WaitDialog.show(this, loading);

            // Copied to a final local because the anonymous callback captures it.
            final String final_password = _password;
            HttpClientBase.postAsyn(this, token,
                    BeauticianCommand.GO_LOGIN, map, new HttpClientBase.ResultCallback() {

                        @Override
                        public void doSuccess(String result) {
                            WaitDialog.dismiss(LoginActivity.this, loading);

                            // The raw response is saved before any check, so it is stored even
                            // when the extDate check stops the login.
                            SPUtiles.setString(LoginActivity.this, "LoginResult", result);

                            try {
                                // The ShopContent table is dropped only when a database exists;
                                // any failure is printed and login continues.
                                if (AppContext.getContext().getDatabase()!=null)
                                {
                                    AppContext.getContext().getDatabase().dropTable(ShopContent.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // -100001 shows its own toast and stops; 0 or less shows the
                                // expiry toast and stops; 1 to 30 warns and continues. For
                                // example, extDate 12 shows a 12-day warning and proceeds. A
                                // missing key throws, is caught, and login proceeds.
                                int extDate = new JSONObject(result).getInt("extDate");
                                if (extDate == -100001) {
                                    AppToast.show("未设许可期限，无法登录！");
                                    return;
                                } else if (extDate <= 0) {
                                    AppToast.show("尊敬的客户您好：您使用的美软店务系统已经到期，请续费后再登录!");
                                    return;
                                } else if (extDate <= 30) {
                                    AppToast.show("尊敬的客户您好：您使用的美软店务系统即将到期，剩余"
                                            + extDate
                                            + "天，为保证正常使用，请及时续费!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Name and encoded password are saved only after the extDate checks
                            // let the login through.
                            SPUtiles.setString(LoginActivity.this, "loginName", _loginName);
                            SPUtiles.setString(LoginActivity.this, "loginPass", final_password);

                            saveLoginInfo(result);

                            // Returns appId to the caller with result code 1. If appId is missing,
                            // the exception is printed and the screen stays open.
                            if (getIntent().getStringExtra("activity") != null) {
                                Intent intent = new Intent();
                                try {
                                    intent.putExtra("appId", new JSONObject(result).getString("appId"));
                                    setResult(1, intent);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Intent intent = new Intent();
                                UserInfoVO vo = AppContext.getContext().getUserVO();

                                // A blank beautid shows a dialog and stays here; orgid "0" opens
                                // join/create; anything else opens the main screen.
                                if (StringUtil.isBlank(vo.beautid)) {

                                    AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                                    alert.setTitle("提示").setMessage("您的账号没有绑定员工，请在后台完成操作!").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("知道了",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    arg0.dismiss();
                                                }
                                            }).create();
                                    alert.show();
                                } else if (vo.orgid.equals("0")) {
                                    intent.setClass(LoginActivity.this, JoinOrCreateActivity.class);
                                    LoginActivity.this.startActivity(intent);
                                    LoginActivity.this.finish();
                                } else {
                                    intent.setClass(LoginActivity.this, BeauticianMainActivity.class);
                                    LoginActivity.this.startActivity(intent);
                                    LoginActivity.this.finish();
                                }
                            }
                        }

                        @Override
                        public void doFail(String request) {
                            WaitDialog.dismiss(LoginActivity.this, loading);
                        }
                    });
        } else {
            AppToast.show("请输入验证码");
        }
    }

    /**
     * 绑定接口
     */
    private void initBind(String bindString) {
        // Binds the push account to the given token; the outcome is only logged, and login does
        // not wait for it.
        SPApplication.pushService.bindAccount(bindString, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("onSuccess", "绑定成功" + s);
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.e("onFailed", "绑定失败" + s);
            }
        });
    }

    private void saveLoginInfo(String result) {
        try {
            SPApplication app = (SPApplication) getApplication();
            // 不是绑定状态，存储新的内容
            if (!hasBind) {
                String token = new JSONObject(result).getString("token");
                String userInfo = new JSONObject(result).getString("userInfo");
                app.setUserInfo(new JSONObject(userInfo));
                app.setToken(token);
            }
            initBind(app.getToken());

            // The permission list is cleared and then refilled element by element, each cast to
            // String. A missing array throws, which skips every later step, including marking the
            // user logged on.
            SPApplication.integers.clear();
            for (int i = 0; i < new JSONObject(result).getJSONArray("organPermissionList").length(); i++) {
                SPApplication.integers.add((String) new JSONObject(result).getJSONArray("organPermissionList").get(i));
            }

            // Each key is read from a fresh parse. Any missing key aborts the rest of this method,
            // so the logon state below is not saved.
            SPUtiles.setString(LoginActivity.this, "intoken", new JSONObject(result).getString("token"));
            SPUtiles.setString(LoginActivity.this, "appId", new JSONObject(result).getString("appId"));
            SPUtiles.setString(LoginActivity.this, "mchId", new JSONObject(result).getString("mchId"));
            SPUtiles.setString(LoginActivity.this, "wxAppId", new JSONObject(result).getString("wxAppId"));

            String mchid = new JSONObject(result).getString("mchId");
            // An empty or "null" mchId leaves the product URL unchanged; otherwise a per-merchant
            // URL is built and saved under PROURL.
            if (!mchid.equals("") && mchid != null && !mchid.equals("null")) {
                Constants.PROLISTURL = "http://" + mchid + ".shop.store.example/";
                SPUtiles.setString(AppContext.getContext(), "PROURL", Constants.PROLISTURL);
            }

            // 保存登陆状态为登陆
            app.setIsTry(AppConst.HasLogonStatus.NO.getId());
            // The logon context is persisted after the YES flag is set, so the next onResume finds
            // hasLogon and routes past this screen.
            app.setHasLogon(AppConst.HasLogonStatus.YES.getId());
            SharedPreferences sp = getSharedPreferences("logonContext", Activity.MODE_PRIVATE);
            AppHelper.saveLogonContext(app.getLogonContext(), sp, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 解绑接口
     */
    public void unbindToken() {
        // The token is read when this is called, so the later clearBindApp in onClick does not
        // change the request already posted.
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        HttpClientBase.postAsyn(this,
                token, BeauticianCommand.UNBIND_TOKEN, new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        // Both outcomes only close the dialog; local clearing happens in onClick
                        // whatever the server replies.
                        WaitDialog.dismiss(LoginActivity.this, loading);
                    }

                    @Override
                    public void doFail(String request) {
                        WaitDialog.dismiss(LoginActivity.this, loading);
                    }
                });
    }

    /**
     * 清除文本框数据
     */
    public void clearText() {
        nameText.setText("");
        pswText.setText("");
        codeText.setText("");
        // Re-enabled because a code request or a bound state may have locked them.
        nameText.setEnabled(true);
        pswText.setEnabled(true);
        getBindState();
    }

    //再点一次退出程序时间设置
    private static final int QUIT_INTERVAL = 2000;
    /**
     * Time of the last Back press that showed the toast; 0 at start, so the first press always
     * shows it.
     */
    private long mExitTime;

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听到按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 比较当前时间和上一次按下返回键的时间差
            if ((System.currentTimeMillis() - mExitTime) > QUIT_INTERVAL) {
                AppToast.show("再按一次退出程序");
                // 把当前时间设置为上一次按下返回键的时间
                mExitTime = System.currentTimeMillis();
            } else {
                // Resets the global domain and then finishes every activity in BaseActivity's
                // list, rather than just this one.
                GlobalConstant.DOMAIN = "http://m.app.example/";
                for (Activity activity : BaseActivity.activityList) {
                    activity.finish();
                }
            }
            // Back is consumed in both branches, so the superclass never handles it.
            return true;
        }
        // 其他事件交给父类处理
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores hasLogon from the logonContext preferences before checking it, so state saved
        // by saveLoginInfo survives a restart.
        Map<String, String> map = AppHelper.getLogonContextFromShare(getSharedPreferences("logonContext", Activity.MODE_PRIVATE));
        SPApplication app = (SPApplication) getApplication();

        String hasLogon = map.get("hasLogon");
        if (hasLogon != null) {
            app.setHasLogon(hasLogon);
        }

        // 判断是否为登陆状态
        if (!app.getHasLogon().equals("")
                && app.getHasLogon() != null
                && !app.getHasLogon().equals(AppConst.HasLogonStatus.NO.getId())) {
            // A token containing "try" keeps the user on this screen instead of routing.
            if (AppContext.getContext().getUserVO().token != null && !AppContext.getContext().getUserVO().token.contains("try")) {
                Intent intent = new Intent();
                UserInfoVO vo = AppContext.getContext().getUserVO();
                if (StringUtil.isBlank(vo.beautid)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("提示").setMessage("您的账号没有绑定员工，请在后台完成操作!").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("知道了",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            }).create();
                    alert.show();
                } else if (vo.orgid.equals("0")) {
                    intent.setClass(this, JoinOrCreateActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    intent.setClass(this, BeauticianMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * 账号输入监听
     */
    private class AccountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Both fields must hold non-whitespace text before the code toggle becomes clickable.
            if (nameText.getText().toString().trim().length() <= 0 || pswText.getText().toString().trim().length() <= 0) {
                smsButton.setClickable(false);
                smsButton.setChecked(true);
            } else {
                smsButton.setClickable(true);
                smsButton.setChecked(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 验证码输入监听
     */
    private class CodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (codeText.getText().toString().trim().length() > 0) {
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // Request code 1 is the one issued by the login button; other codes are ignored here.
        switch (requestCode) {
            case 1:
                goLogin();
                break;
        }
    }
}
