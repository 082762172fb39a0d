/*
 * Screen that completes a staff profile: a name, a sex, and a position chosen from a list loaded
 * from the server. The position list is fetched on the first tap and cached in positionList; after
 * that the picker opens directly. Submitting posts the three fields, stores the returned user info
 * as the persisted logon context, opens the join-or-create screen and finishes. Back is swallowed
 * and the back arrow is hidden, so before submitting the only exit is the header action that
 * returns to login.
 */
package com.syvaren.activity.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.LoginActivity;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitInfoActivity extends BaseActivity {

    private EditText nameText;
    /**
     * Index of the chosen sex option: 0 for the first dialog item and 1 for the second.
     */
    private int sex = 0;
    /**
     * Null until the first successful position query; it also serves as the "already loaded" flag
     * in onClick.
     */
    private List<BaseKeyValueInfoVO> positionList;

    /**
     * Id of the chosen position; it stays null until one is picked, which blocks submitting.
     */
    private String position;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Hidden together with the Back key override in onKeyDown, so the user cannot leave this
        // step that way.
        findViewById(R.id.navBack).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.head_title)).setText("完善资料");
        TextView moreText = (TextView) findViewById(R.id.head_more);
        moreText.setText("返回登录");
        moreText.setVisibility(View.VISIBLE);
        moreText.setOnClickListener(this);

        findViewById(R.id.id_addinfo_sex_layout).setOnClickListener(this);
        findViewById(R.id.id_addinfo_position_layout).setOnClickListener(this);
        findViewById(R.id.id_addinfo_next).setOnClickListener(this);

        nameText = (EditText) findViewById(R.id.id_addinfo_beautname);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_more:
                gotoLoginPage();
                break;
            case R.id.id_addinfo_next:
                initInfoTask();
                break;
            case R.id.id_addinfo_position_layout:
                // The first tap fetches the list and opens the picker from the success callback;
                // later taps reuse the cached list with no request.
                if (positionList == null) {
                    queryPositionTask();
                } else {
                    positionChooseItem();
                }
                break;
            case R.id.id_addinfo_sex_layout:
                CharSequence[] items = {"女", "男"};
                chooseItem(items, R.id.id_addinfo_sex);
                break;
            default:
                break;
        }
    }

    private void gotoLoginPage() {
        Intent mIntent = new Intent();
        mIntent.setClass(InitInfoActivity.this, LoginActivity.class);
        startActivity(mIntent);
        // The slide animation is applied right after startActivity, so it plays on this transition
        // to login.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        finish();
    }

    /**
     * A tapped index is stored as sex only when the target is the sex label; for any other id the
     * chosen text is just shown.
     */
    private void chooseItem(final CharSequence[] items, final int textViewId) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setItems(items,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (textViewId) {
                            case R.id.id_addinfo_sex:
                                sex = item;
                                break;
                            default:
                                break;
                        }
                        TextView textView = (TextView) findViewById(textViewId);
                        textView.setText(items[item]);
                    }

                }).create();
        alertDialog.show();
    }


    /**
     * The adapter is built over positionList, so the index which maps straight back to that list.
     * The chosen entry's id goes into position and its name into the label.
     */
    private void positionChooseItem() {
        AlertDialog alertDialog = new AlertDialog.Builder(InitInfoActivity.this)
                .setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(
                        InitInfoActivity.this, positionList) {
                    @Override
                    public View getItemView(int position, View convertView,
                                            ViewHolder holder) {
                        BaseKeyValueInfoVO vo = getItem(position);

                        // text1 is the single text view in the built-in simple_list_item_1 layout
                        // named by getItemResource.
                        TextView nameText = (TextView) holder.getView(android.R.id.text1);
                        nameText.setText(vo.name);
                        return convertView;
                    }

                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        position = positionList.get(which).id;
                        ((TextView) findViewById(R.id.id_addinfo_position)).setText(positionList.get(which).name);
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * One wait dialog, shared by the position query and the submit, and created by whichever runs
     * first.
     */
    public WaitDialog loading = null;

    /**
     * 查询职务
     */
    private void queryPositionTask() {
        // 显示等待框
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(InitInfoActivity.this, loading,
                    "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(InitInfoActivity.this, loading);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("queryInit", "Y");

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(InitInfoActivity.this, token,
                BeauticianCommand.QUERY_POSITION, params,
                new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        TypeToken<List<BaseKeyValueInfoVO>> typeToken = new TypeToken<List<BaseKeyValueInfoVO>>() {
                        };
                        // The response body is parsed directly as a JSON array of key/value
                        // entries; caching it here lets the next tap skip the request.
                        positionList = new Gson().fromJson(result,
                                typeToken.getType());
                        positionChooseItem();
                        WaitDialog.dismiss(InitInfoActivity.this, loading);
                    }

                    @Override
                    public void doFail(String request) {
                        // positionList stays null on failure, so the next tap on the position row
                        // tries the query again.
                        WaitDialog.dismiss(InitInfoActivity.this, loading);
                    }
                });
    }

    private void initInfoTask() {
        // The name is sent as typed, without trimming.
        String beautname = nameText.getText().toString();
        if (StringUtil.isBlank(beautname)) {
            AppToast.show("请填写姓名");
        } else if (StringUtil.isBlank(position)) {
            AppToast.show("请选择职务");
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("beautname", beautname);
            map.put("sex", sex);
            map.put("position", position);

            // 显示等待框
            if (loading == null) {
                loading = DialogHelper.getWaitDialog(InitInfoActivity.this, loading, "正在处理...");
                loading.setCanceledOnTouchOutside(false);
            }
            WaitDialog.show(InitInfoActivity.this, loading);

            String token = AppContext.getContext().getToken();
            HttpClientBase.postAsyn(InitInfoActivity.this, token, BeauticianCommand.INIT_STAFF_INFO, map, new HttpClientBase.ResultCallback() {

                @Override
                public void doSuccess(String result) {
                    // The dialog closes first. The session is then saved before the next screen
                    // starts, and the activity finishes last.
                    WaitDialog.dismiss(InitInfoActivity.this, loading);
                    saveLoginInfo(result);
                    gotoChoosePage();
                    finish();
                }

                @Override
                public void doFail(String request) {
                    WaitDialog.dismiss(InitInfoActivity.this, loading);
                }
            });
        }
    }

    /**
     * 跳转到选择页面
     */
    private void gotoChoosePage() {
        Intent mIntent = new Intent(InitInfoActivity.this, JoinOrCreateActivity.class);
        startActivity(mIntent);
    }

    /**
     * Parses a userInfo string field from the response as JSON, hands it to the application and
     * persists the resulting logon context. Any JSONException is printed, and nothing is stored in
     * that case.
     */
    private void saveLoginInfo(String result) {
        try {
            SPApplication app = (SPApplication) getApplication();
            JSONObject json = new JSONObject(result);
            String userInfo = json.getString("userInfo");
            app.setUserInfo(new JSONObject(userInfo));
            SharedPreferences sp = getSharedPreferences("logonContext", android.content.Context.MODE_PRIVATE);
            AppHelper.saveLogonContext(app.getLogonContext(), sp, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swallows Back so the user cannot skip this step; other keys are passed to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For Back the || short-circuits to true without calling super, so the default handling
        // never runs for that key.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
