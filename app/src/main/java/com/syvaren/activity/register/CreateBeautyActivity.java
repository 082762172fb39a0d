/*
 * Collects a salon name and a two-level region and, when the current user is not of the master
 * type, details for an owner account, then posts them all to the server in one request. The region
 * picker is filled from a raw JSON resource that is read as GBK and parsed with Gson on its first
 * use. Its confirmed selection sets the province and county fields, which createBeautyTask checks
 * before sending. On success the returned user info becomes the application's logon context and is
 * persisted to shared preferences; then the main beautician screen opens and this one finishes.
 */
package com.syvaren.activity.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.CityWindow;
import com.syvaren.view.window.ContactsListWindow;
import com.syvaren.vo.city.CityVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBeautyActivity extends BaseActivity {

    private EditText nameText;
    /**
     * These owner fields are bound only when the user is not a master and stay null otherwise, so
     * getBossInfo and the contacts listener must run only on that path.
     */
    private EditText beautnameText;
    private EditText mobileText;
    private EditText upasswordText;

    /**
     * Created on the first region pick and reused afterwards, so its listener is attached only
     * once.
     */
    private CityWindow mWindow = null;
    private List<CityVO> cityList;// 所有地区

    /**
     * Both stay null until a region is confirmed; createBeautyTask refuses to submit while either
     * is blank.
     */
    private String province;// 省
    private String county;// 市

    /**
     * Index of the chosen sex option, sent with the owner fields: 0 for the first dialog item and
     * 1 for the second.
     */
    private int sex = 0;

    /**
     * Decides whether the owner section is shown, validated and sent; it is fixed once in init.
     */
    private boolean isBoss;
    private ContactsListWindow contactsWindow = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_beauty;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.head_title)).setText("创建美容院");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_create_beauty_next).setOnClickListener(this);
        findViewById(R.id.id_create_beauty_type_layout).setOnClickListener(
                this);

        nameText = (EditText) findViewById(R.id.id_create_beauty_name);

        isBoss = AppContext.getContext().getUserType()
                .equals(AppConst.UserType.Master.getId());
        // Masters create the salon for themselves, so no owner details are asked for.
        if (isBoss) {
            findViewById(R.id.id_create_beauty_bossInfo).setVisibility(
                    View.GONE);
        } else {
            findViewById(R.id.id_create_beauty_bossInfo).setVisibility(
                    View.VISIBLE);

            beautnameText = (EditText) findViewById(R.id.id_addStaff_beautname);
            upasswordText = (EditText) findViewById(R.id.id_addStaff_upassword);

            mobileText = (EditText) findViewById(R.id.id_addStaff_mobile);
            // Copies each edit of the mobile field into the login-name label, so the label shows
            // the same text as the mobile field.
            mobileText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ((TextView) findViewById(R.id.id_addStaff_loginname))
                            .setText(s);

                }

            });

            // These listeners exist only on the non-master path, so their onClick cases can only
            // fire there.
            findViewById(R.id.id_addStaff_contacts).setOnClickListener(this);
            findViewById(R.id.id_addStaff_sex_layout).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_create_beauty_type_layout:
                chooseCity();
                break;
            case R.id.id_create_beauty_next:
                createBeautyTask();
                break;
            case R.id.id_addStaff_sex_layout:
                // The item's position in this array becomes the sex value; for example, picking
                // the second item stores 1.
                CharSequence[] items = {"女", "男"};
                chooseItem(items, R.id.id_addStaff_sex);
                break;
            case R.id.id_addStaff_contacts:
                showContactsWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the contacts window once. Picking a contact fills the owner name and mobile fields.
     * Setting the mobile field also fires the text watcher, which writes the same phone number to
     * the login label.
     */
    private void showContactsWindow() {
        if (contactsWindow == null) {
            contactsWindow = new ContactsListWindow(CreateBeautyActivity.this);
            contactsWindow
                    .setItemClickListener(new ContactsListWindow.ItemClickListener() {

                        @Override
                        public void onClick(String name, String phone) {
                            beautnameText.setText(name);
                            mobileText.setText(phone);

                            ((TextView) findViewById(R.id.id_addStaff_loginname))
                                    .setText(phone);
                        }

                    });
        }
        contactsWindow.showAtLocation(getWindow().getDecorView(),
                0, 0, 0);
    }


    /**
     * items 选项 textViewId 显示所选项的view
     */
    private void chooseItem(final CharSequence[] items, final int textViewId) {
        AlertDialog dialog = new AlertDialog.Builder(this).setItems(items,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Only the sex label updates a field; for any other id the chosen text is
                        // just shown.
                        switch (textViewId) {
                            case R.id.id_addStaff_sex:
                                sex = item;
                                break;
                            default:
                                break;
                        }
                        TextView textView = (TextView) findViewById(textViewId);
                        textView.setText(items[item]);
                    }

                }).create();
        dialog.show();

    }

    /**
     * 选择所在地区
     */
    private void chooseCity() {
        // The region data is parsed only once and then kept for later openings of the picker.
        if (cityList == null) {
            cityList = getCityList();
        }
        if (mWindow == null) {
            mWindow = new CityWindow(this, cityList);
            mWindow.setItemClickListener(new CityWindow.ItemClickListener() {

                @Override
                public void onClick(List<CityVO> confirmList) {
                    // Joins the names of all confirmed levels with no separator, so a province
                    // followed by a city shows the two names back to back.
                    String city = "";
                    for (CityVO cityVO : confirmList) {
                        city += cityVO.name;
                    }
                    TextView cityText = (TextView) findViewById(R.id.id_create_beauty_city);
                    cityText.setText(city);

                    // Reads indexes 0 and 1, so the confirmed list must hold at least two entries
                    // with the province first. Ids become strings by concatenating them with an
                    // empty string.
                    province = confirmList.get(0).id + "";
                    county = confirmList.get(1).id + "";
                }
            });
        }

        mWindow.showAtLocation(getWindow().getDecorView(), 0, 0, 0);

    }

    /**
     * 获取城市列表
     */
    private List<CityVO> getCityList() {
        // Loads the whole area resource as text. Gson then maps it to a list of CityVO through a
        // TypeToken, which keeps the generic element type that a plain class literal would lose.
        InputStream inputStream = this.getResources().openRawResource(R.raw.area);
        String areaStr = getString(inputStream);
        TypeToken<List<CityVO>> typeToken = new TypeToken<List<CityVO>>() {
        };
        return new Gson().fromJson(areaStr, typeToken.getType());
    }

    /**
     * Decodes the stream as GBK and rebuilds it line by line, adding a newline after each line,
     * the last one included. On a read error the trace is printed and the text read so far is
     * returned.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "gbk");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * One wait dialog, created on the first submit and reused by every later submit.
     */
    public WaitDialog loading = null;

    /**
     * 创建美容院
     */
    private void createBeautyTask() {
        // Checks run in order: name first, then region. The first check that fails shows a toast,
        // and nothing is sent.
        String orgname = nameText.getText().toString().trim();
        if (StringUtil.isBlank(orgname)) {
            AppToast.show("请填写美容院名称");
        } else if (StringUtil.isBlank(province) || StringUtil.isBlank(county)) {
            AppToast.show("请选择城市");
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("orgname", orgname);
            params.put("province", province);
            params.put("county", county);

            // 创建人
            if (!isBoss) {
                // getBossInfo shows its own toast and returns null when a field is invalid, so the
                // submission stops before any dialog or network call.
                Map<String, Object> bossParams = getBossInfo();
                if (bossParams == null) {
                    return;
                } else {
                    params.put("boss", bossParams);
                }
            }
            if (loading == null) {
                loading = DialogHelper.getWaitDialog(CreateBeautyActivity.this,
                        loading, "正在处理...");
                loading.setCanceledOnTouchOutside(false);
            }
            // Shown before the post; both callbacks dismiss it.
            WaitDialog.show(CreateBeautyActivity.this, loading);
            String token = AppContext.getContext().getToken();
            HttpClientBase.postAsyn(CreateBeautyActivity.this, token,
                    BeauticianCommand.SAVE_BEAUTY, params,
                    new HttpClientBase.ResultCallback() {
                        @Override
                        public void doSuccess(String result) {
                            // The session is saved before the main screen starts, so that screen
                            // starts after the new logon context is stored; only then does this
                            // activity finish.
                            saveLoginInfo(result);
                            gotoMainPage();
                            finish();
                            WaitDialog.dismiss(CreateBeautyActivity.this, loading);
                        }

                        @Override
                        public void doFail(String request) {
                            // On failure only the dialog closes, and the form stays filled so the
                            // user can try again.
                            WaitDialog.dismiss(CreateBeautyActivity.this, loading);
                        }
                    });
        }
    }

    /**
     * 获取老板信息
     */
    private Map<String, Object> getBossInfo() {
        // Stays null unless every check passes; the caller treats null as "stop".
        Map<String, Object> bossParams = null;
        String beautname = beautnameText.getText().toString().trim();
        String mobile = mobileText.getText().toString().trim();
        String upassword = upasswordText.getText().toString().trim();

        if (StringUtil.isBlank(beautname)) {
            AppToast.show("请填写姓名");
        } else if (StringUtil.isBlank(mobile) || mobile.length() < 11) {
            AppToast.show("请填写正确的手机号码");
        } else {
            // A blank password is replaced by a fixed default before it is encoded.
            if (StringUtil.isBlank(upassword)) {
                upassword = "123456";
            }
            upassword = AppHelper.passwordEncode(upassword);

            bossParams = new HashMap<String, Object>();
            bossParams.put("beautname", beautname);
            bossParams.put("sex", sex);
            bossParams.put("mobile", mobile);
            // Every owner created here is sent with this same position code.
            bossParams.put("position", "MRZW05");
            bossParams.put("upassword", upassword);
        }
        return bossParams;
    }

    /**
     * Expects the response to carry a userInfo field whose string value is itself JSON. A
     * malformed response or a missing field is only printed, and nothing is stored; the caller
     * still goes on to the main screen.
     */
    private void saveLoginInfo(String result) {
        try {
            SPApplication app = (SPApplication) getApplication();
            JSONObject json = new JSONObject(result);
            String userInfo = json.getString("userInfo");
            app.setUserInfo(new JSONObject(userInfo));
            // Private preferences file that receives the logon context built by the application
            // from the new user info.
            SharedPreferences sp = getSharedPreferences("logonContext",
                    android.content.Context.MODE_PRIVATE);
            AppHelper.saveLogonContext(app.getLogonContext(), sp, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到首页
     */
    private void gotoMainPage() {
        Intent mIntent = new Intent(CreateBeautyActivity.this,
                BeauticianMainActivity.class);
        startActivity(mIntent);
    }
}
