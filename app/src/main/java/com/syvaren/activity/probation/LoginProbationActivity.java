/*
 * Signs a user in to a trial account after they pick one of six roles, either from fixed buttons
 * or from a grid built in init. Each choice stores a numeric trial type in trytype and asks for
 * permission to write external storage. Only permissionSuccess with request code 1 sends the
 * login: it clears the cached shop table and merchant ID, then posts the trial-login request. On
 * success it saves the returned token, user info, permissions and IDs before opening the
 * beautician home screen. The back key and the back control both return to LoginActivity and close
 * this screen.
 */
package com.syvaren.activity.probation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.syvaren.LoginActivity;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.help.Constants;
import com.syvaren.help.contract.ShopContent;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.utils.push.BaiduPushUtils;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.job.JobClassInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试用账号登录
 */
public class LoginProbationActivity extends MPermissionsActivity {

    private GridView mGridView;
    private MyGridAdapter mAdapter;
    private WaitDialog loading;
    /**
     * Trial type sent as "trytype" in the login request. Every role click sets it before calling
     * commitUseCardTask, so permissionSuccess reads the latest choice: boss 0, manager 1, shop
     * owner 2, beautician 3, adviser 4, reception 5.
     */
    private int trytype;
    /**
     * Holds the most recently initialised instance, assigned in init; onDestroy does not clear it.
     */
    public static LoginProbationActivity instaince;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_probation_login;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        instaince = this;
        ((TextView) findViewById(R.id.head_title)).setText("试用账号");
        findViewById(R.id.navBack).setVisibility(View.GONE);
        findViewById(R.id.id_probation_back).setOnClickListener(this);
        findViewById(R.id.meirs).setOnClickListener(this);
        findViewById(R.id.boss).setOnClickListener(this);
        findViewById(R.id.dianc).setOnClickListener(this);
        findViewById(R.id.guwen).setOnClickListener(this);
        findViewById(R.id.manager).setOnClickListener(this);
        findViewById(R.id.qiantai).setOnClickListener(this);

        // The order of this list fixes grid positions 0 to 5 as boss, manager, shop owner,
        // adviser, beautician and reception; MyGridAdapter turns these positions into trial types.
        List<JobClassInfoVO> mList = new ArrayList<JobClassInfoVO>();
        mList.add(getJobClassInfoVO("老板",R.drawable.probation_boss));
        mList.add(getJobClassInfoVO("经理",R.drawable.probation_manager));
        mList.add(getJobClassInfoVO("店长",R.drawable.probation_shopowner));
        mList.add(getJobClassInfoVO("顾问",R.drawable.probation_adviser));
        mList.add(getJobClassInfoVO("美容师",R.drawable.probation_beautician));
        mList.add(getJobClassInfoVO("前台",R.drawable.probation_reception));
        mGridView = (GridView)findViewById(R.id.id_probation_grid);
        mAdapter = new MyGridAdapter(this,mList);
        mGridView.setAdapter(mAdapter);
    }

    private JobClassInfoVO getJobClassInfoVO(String name, int imageId){
        JobClassInfoVO vo = new JobClassInfoVO();
        vo.name = name;
        vo.imageId = imageId;
        return vo;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // These numbers match the grid mapping, so a button and the grid cell for the same role
        // send the same trial type.
        switch (v.getId()) {
            case R.id.meirs:
                trytype = 3;
                commitUseCardTask();
                break;
            case R.id.boss:
                trytype = 0;
                commitUseCardTask();
                break;
            case R.id.qiantai:
                trytype = 5;
                commitUseCardTask();
                break;
            case R.id.manager:
                trytype = 1;
                commitUseCardTask();
                break;
            case R.id.guwen:
                trytype = 4;
                commitUseCardTask();
                break;
            case R.id.dianc:
                trytype = 2;
                commitUseCardTask();
                break;
            case R.id.id_probation_back:
                gotoLoginPage();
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

    private void gotoLoginPage() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);
        // Finishing after startActivity takes this screen off the back stack, with the slide
        // animation applied to the switch.
        finish();
    }

    /**
     * No login happens here; the request is sent only from permissionSuccess when it receives
     * request code 1.
     */
    private void commitUseCardTask() {
        requestPermission(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    /**
     * Takes the raw JSON body of a successful trial login and stores it under "LoginResult" before
     * reading token, userInfo, organPermissionList, appId, mchId and wxAppId. A missing key throws
     * JSONException, which skips the remaining steps while keeping values already written; the
     * exception is only printed.
     */
    private void saveLoginInfo(String result){
        SPUtiles.setString(LoginProbationActivity.this, "LoginResult", result);
        try {
            SPApplication app = (SPApplication) getApplication();
            String token=new JSONObject(result).getString("token");
            String userInfo=new JSONObject(result).getString("userInfo");
            app.setUserInfo(new JSONObject(userInfo));
            app.setToken(token);
            // Setting both the logged-on flag and the try flag to the YES id marks this as a trial
            // session.
            app.setHasLogon(AppConst.HasLogonStatus.YES.getId());
            app.setIsTry(AppConst.HasLogonStatus.YES.getId());
            // Binding runs after setToken, so the push account is bound to the new session token.
            initBind(app.getToken());

            SharedPreferences sp = getSharedPreferences(
                    "logonContext", Context.MODE_PRIVATE);
            AppHelper.saveLogonContext(app.getLogonContext(), sp,
                    this);
            // The shared list is cleared first so permissions from an earlier session do not mix
            // in. Each entry is cast to String, then the list is serialised with Gson under
            // "PermissionList".
            SPApplication.integers.clear();
            for (int i = 0; i < new JSONObject(result).getJSONArray("organPermissionList").length(); i++) {
                SPApplication.integers.add((String) new JSONObject(result)
                        .getJSONArray("organPermissionList").get(i));
            }
            Gson gson = new Gson();
            String strJson = gson.toJson(SPApplication.integers);
            SPUtiles.setString(LoginProbationActivity.this,
                    "PermissionList", strJson);
            // 将token写入本地缓存
            SPUtiles.setString(LoginProbationActivity.this,
                    "intoken",
                    new JSONObject(result).getString("token"));
            // 将应用ID保存起来
            SPUtiles.setString(LoginProbationActivity.this, "appId",
                    new JSONObject(result).getString("appId"));
            // 将商户ID保存下来
            SPUtiles.setString(LoginProbationActivity.this, "mchId",
                    new JSONObject(result).getString("mchId"));
            SPUtiles.setString(
                    LoginProbationActivity.this,
                    "wxAppId",
                    new JSONObject(result)
                            .getString("wxAppId"));
            String mchid = new JSONObject(result).getString("mchId");
            if (!mchid.equals("") && mchid != null && !mchid.equals("null")) {
                Constants.PROLISTURL = "http://" + mchid
                        + ".shop.example/";
                SPUtiles.setString(AppContext.getContext(), "PROURL",
                        Constants.PROLISTURL);
            }
        }catch (JSONException e1){
            e1.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog so it does not outlive the activity if a request is still running.
        if (loading != null) {
            WaitDialog.dismiss(this, loading);
        }
    }


    /**
     * 权限通过
     *
     * @param requestCode
     */
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            // Clears data left by an earlier account before the request. The ShopContent table is
            // dropped only when a database exists; a DbException is printed and the login goes on.
            // The cached mchId is reset to null.
            case 1:
                try {
                    if (AppContext.getContext().getDatabase()!=null){
                        AppContext.getContext().getDatabase().dropTable(ShopContent.class);
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }
                // 清空缓存的商户号
                SPUtiles.setString(LoginProbationActivity.this, "mchId", null);
                Map<String, Object> params = new HashMap<String, Object>();
                // apptype is fixed at "0", and appseq carries the push channel ID.
                params.put("trytype", this.trytype);
                params.put("apptype", "0");
                params.put("appseq", BaiduPushUtils.getChannelIdInfo());
                final String token = AppContext.getContext().getToken();
                // The dialog is created on the first attempt and reused on later ones; touching
                // outside it does not dismiss it.
                if (loading == null) {
                    loading = DialogHelper.getWaitDialog(this, loading,
                            "正在处理...");
                    loading.setCanceledOnTouchOutside(false);
                }
                WaitDialog.show(LoginProbationActivity.this, loading);
                HttpClientBase.postAsyn(LoginProbationActivity.this,
                        token, BeauticianCommand.PROBATION_LOGIN, params,
                        new HttpClientBase.ResultCallback() {

                            @Override
                            public void doSuccess(String request) {
                                WaitDialog.dismiss(LoginProbationActivity.this,
                                        loading);
                                // Login data is stored before BeauticianMainActivity starts,
                                // whatever trial role was chosen; this screen then finishes.
                                saveLoginInfo(request);

                                //登录后，跳转到美容师首页面
                                Intent intent = new Intent(LoginProbationActivity.this,
                                        BeauticianMainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void doFail(String request) {
                                // On failure only the dialog closes, so the user stays here and
                                // can pick a role again.
                                WaitDialog.dismiss(LoginProbationActivity.this,
                                        loading);
                            }

                        });
                break;
        }
    }
    private void initBind(String bindString) {
        // Bind results are only logged; a failed bind does not undo the login.
        SPApplication.pushService.bindAccount(bindString, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("onSuccess","绑定成功"+s);

            }

            @Override
            public void onFailed(String s, String s1) {
                Log.e("onFailed","绑定失败"+s);
            }
        });
    }


    //岗位列表
    private class MyGridAdapter extends SimpleBaseAdapter<JobClassInfoVO>{
        public MyGridAdapter(Context context, List<JobClassInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_probation_grid;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final JobClassInfoVO vo = getItem(position);
            ImageView imageView = (ImageView) holder.getView(R.id.id_probation_grid_image);
            TextView textView = (TextView) holder.getView(R.id.id_probation_grid_text);
            imageView.setImageResource(vo.imageId);
            textView.setText(vo.name);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 顾问和美容师在网格中的位置与试用类型编号互换
                    if(position == 3){
                        trytype = position + 1;
                        commitUseCardTask();
                    }else if(position == 4){
                        trytype = position - 1;
                        commitUseCardTask();
                    }else{
                        trytype = position;
                        commitUseCardTask();
                    }
                }
            });
            return convertView;
        }
    }

}
