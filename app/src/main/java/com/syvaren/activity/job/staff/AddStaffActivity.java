/*
 * Collects a new staff member's details on one form and posts them to the server as an add-staff
 * command. Group names load in the background when the screen opens, and positions load the first
 * time the position row is tapped. Picking a position sets a type that decides which of the store,
 * appointment and cross rows are shown, and what default flags are sent. The submit path checks
 * the required fields, encodes the password, sends the fields plus the chosen ids, and on success
 * returns result code 3302.
 */
package com.syvaren.activity.job.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.ContactsListWindow;
import com.syvaren.view.window.StoreSelectWindow;
import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;
import com.syvaren.vo.staff.GroupListVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加员工
 *
 */
public class AddStaffActivity extends BaseActivity {

    /**
     * Typed fields, read and trimmed only at submit time in queryStaffTask.
     */
    private EditText beautnameText, jobnoText, upasswordText, mobileText;
    /**
     * Filled by queryGroupList's callback, which clears it first; until that arrives, the group
     * picker opens with no items.
     */
    private List<GroupListVo> grouplist = new ArrayList<GroupListVo>();
    /**
     * Index picked in the sex dialog: 0 for the first item, 1 for the second.
     */
    private int sex = 0;
    private StoreSelectWindow mWindow = null;
    private ContactsListWindow contactsWindow = null;
    /**
     * Only set when AppUtil.isMaster() is true; otherwise it stays null and is passed as null to
     * the store window.
     */
    private List<StoreInfoVO> storeList;
    private List<BaseKeyValueInfoVO> positionList;
    /**
     * Zero means no group was chosen, and then no groupid is sent.
     */
    private int groupId = 0;
    /**
     * Position id from the loaded position list; null until a position is picked, and required
     * before submit.
     */
    private String position;
    /**
     * For non-master users it is preset from the user record; for master users it is cleared each
     * time a position is picked and set by the store window.
     */
    private String storeid;
    /**
     * Both flags hold the picked dialog index, where 0 is the first item, or are forced by the
     * position type (1 for types 0 and 1, 0 for type 2).
     */
    private int isappointment;
    private int iscross;
    /**
     * A single wait dialog, created lazily and shared by the position query and the submit
     * request.
     */
    public WaitDialog loading = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_staff;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ((TextView) findViewById(R.id.head_title)).setText("创建员工");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_addStaff_confirm).setOnClickListener(this);

        beautnameText = (EditText)findViewById(R.id.id_addStaff_beautname);
        jobnoText = (EditText)findViewById(R.id.id_addStaff_jobno);
        upasswordText = (EditText)findViewById(R.id.id_addStaff_upassword);
        mobileText = (EditText)findViewById(R.id.id_addStaff_mobile);
        // Copies the mobile number into the login-name label as it is typed, so the two always
        // match.
        mobileText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                ((TextView) findViewById(R.id.id_addStaff_loginname)).setText(s);
            }
        });
        findViewById(R.id.id_addStaff_contacts).setOnClickListener(this);
        findViewById(R.id.id_addStaff_sex_layout).setOnClickListener(this);
        findViewById(R.id.id_addStaff_storeid_layout).setOnClickListener(this);
        findViewById(R.id.id_addStaff_position_layout).setOnClickListener(this);
        findViewById(R.id.id_addStaff_isappointment_layout).setOnClickListener(this);
        findViewById(R.id.id_addStaff_iscross_layout).setOnClickListener(this);
        findViewById(R.id.id_addStaff_group_layout).setOnClickListener(this);

        // Master users choose stores from their own store list; other users are tied to their own
        // store id.
        SPApplication app = AppContext.getContext();
        if(AppUtil.isMaster()) {
            storeList = app.getUserVO().storeList;
        } else {
            storeid = app.getUserVO().storeid;
        }
        // Started with no wait dialog; if it fails the group list stays empty without any message.
        queryGroupList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_addStaff_contacts:
                showContactsWindow();
                break;
            case R.id.id_addStaff_sex_layout:
                // The index of the picked item becomes the sex value, so "女" gives 0 and "男" gives
                // 1.
                final CharSequence items[] = { "女", "男" };
                chooseItem(items, R.id.id_addStaff_sex);
                break;
            case R.id.id_addStaff_position_layout:
                // Positions are fetched once; the success callback opens the picker, and later
                // taps reuse the cached list.
                if(positionList == null) {
                    queryPositionTask();
                } else {
                    positionChooseItem();
                }
                break;
            case R.id.id_addStaff_group_layout:
                // Builds the dialog items from the current group names in list order; chooseItem
                // maps a picked name back to its id.
                final CharSequence ig[] = new CharSequence[grouplist.size()];
                for (int i = 0; i < grouplist.size(); i++) {
                    ig[i] = grouplist.get(i).groupname;
                }
                chooseItem(ig, R.id.id_addStaff_group);
                break;
            case R.id.id_addStaff_storeid_layout:
                showStoreWindow();
                break;
            case R.id.id_addStaff_isappointment_layout:
                final CharSequence i[] = { "是", "否" };
                chooseItem(i, R.id.id_addStaff_isappointment);
                break;
            case R.id.id_addStaff_iscross_layout:
                final CharSequence ic[] = { "不允许", "允许" };
                chooseItem(ic, R.id.id_addStaff_iscross);
                break;
            case R.id.id_addStaff_confirm:
                commitInfo();
                break;
        }
    }

    /**
     * Shows the cached positions in a list dialog; picking one resets the store choice and applies
     * that position's type.
     */
    private void positionChooseItem() {
        AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(
                new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, positionList) {

                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView,
                                            ViewHolder holder) {

                        BaseKeyValueInfoVO vo = getItem(position);
                        TextView nameText = (TextView) holder.getView(android.R.id.text1);
                        nameText.setText(vo.name);

                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Changing position clears the store label, because single or multi store
                        // selection depends on the position; the stored id is cleared only for
                        // master users.
                        position = positionList.get(which).id;
                        if(AppUtil.isMaster()) {
                            storeid = "";
                        }
                        ((TextView) findViewById(R.id.id_addStaff_storeid)).setText("");
                        ((TextView) findViewById(R.id.id_addStaff_position)).setText(positionList.get(which).name);
                        getPositionType();
                        // Example: "MRZW05" gives type 0, so all three rows are hidden and both
                        // flags are 1; "MRZW13" gives type 1, so only the store row shows and both
                        // flags are still 1.
                        switch (getPositionType()) {
                            case 0:
                                setTypeVisible(View.GONE, View.GONE, View.GONE);
                                isappointment = 1;
                                iscross = 1;
                                break;
                            case 1:
                                setTypeVisible(View.VISIBLE, View.GONE, View.GONE);
                                isappointment = 1;
                                iscross = 1;
                                break;
                            // Type 2 also covers any code not listed; non-master users keep their
                            // fixed store, so the store row stays hidden for them.
                            case 2:
                                if(AppUtil.isMaster()) {
                                    setTypeVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                                } else {
                                    setTypeVisible(View.GONE, View.VISIBLE, View.VISIBLE);
                                }
                                // Both flags reset to index 0 and the labels are set to match, so
                                // what is shown agrees with what will be sent.
                                isappointment = 0;
                                iscross = 0;
                                ((TextView) findViewById(R.id.id_addStaff_isappointment)).setText("是");
                                ((TextView) findViewById(R.id.id_addStaff_iscross)).setText("不允许");
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 职务分类：0 不选门店，1 门店单选，其余为 2
     */
    private int getPositionType() {
        // A code not listed below, such as a newly added one, falls through with the default 2.
        // Requires position to be non-null, which is why the submit path checks it first.
        int type = 2;
        switch (position) {
            case "MRZW05":
            case "MRZW12":
            case "MRZW10":
            case "MRZW09":
                type = 0;
                break;
            case "MRZW13":
            case "MRZW14":
                type = 1;
                break;
            case "MRZW06":
            case "MRZW03":
            case "MRZW07":
            case "MRZW08":
            case "MRZW04":
            case "MRZW11":
            case "MRZW02":
                type = 2;
                break;
        }
        return type;
    }

    /**
     * Toggles each row together with its separator line; the cross row is toggled without a line.
     */
    private void setTypeVisible(int store, int appoint, int cross) {
        findViewById(R.id.id_addStaff_storeid_layout).setVisibility(store);
        findViewById(R.id.id_addStaff_storeid_line).setVisibility(store);
        findViewById(R.id.id_addStaff_isappointment_layout).setVisibility(appoint);
        findViewById(R.id.id_addStaff_isappointment_line).setVisibility(appoint);
        findViewById(R.id.id_addStaff_iscross_layout).setVisibility(cross);
    }

    /**
     * The window is built once and reused; picking a contact fills the name, the mobile number and
     * the login name in one step.
     */
    private void showContactsWindow() {
        if (contactsWindow == null) {
            contactsWindow = new ContactsListWindow(this);
            contactsWindow.setItemClickListener(new ContactsListWindow.ItemClickListener() {
                @Override
                public void onClick(String name, String moblie) {
                    beautnameText.setText(name);
                    mobileText.setText(moblie);
                    ((TextView) findViewById(R.id.id_addStaff_loginname)).setText(moblie);
                }
            });
        }
        // Shown over the whole decor view with gravity 0 at offset (0, 0).
        contactsWindow.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
    }

    /**
     * Built once from storeList, so the list read at init is the one always shown.
     */
    private void showStoreWindow() {
        if (mWindow == null) {
            mWindow = new StoreSelectWindow(this, storeList);
            mWindow.setItemClickListener(new StoreSelectWindow.ItemClickListener() {
                @Override
                public void onClick(String storeId, String storeName) {
                    storeid = storeId;
                    ((TextView)findViewById(R.id.id_addStaff_storeid)).setText(storeName);
                }
            });
        }
        // The same two codes that getPositionType maps to type 1 get single selection; all others
        // get multiple selection.
        if(position.equals("MRZW13") || position.equals("MRZW14")) {
            mWindow.setSelectType(false);
        } else {
            mWindow.setSelectType(true);
        }
        // A blank id, for example after a position change, clears the marks left from the last
        // time the window was open.
        if(StringUtil.isBlank(storeid)) {
            mWindow.cleanChedk();
        }
        mWindow.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
    }

    /**
     * Shared picker for the sex, group, appointment and cross rows; textViewId decides which field
     * receives the picked index.
     */
    private void chooseItem(final CharSequence[] items, final int textViewId) {
        AlertDialog dialog = new AlertDialog.Builder(this).setItems(items,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Each case stores a value, and then the picked text is always written
                        // into the row's label, so the label updates even for a group name with no
                        // match.
                        switch (textViewId) {
                            case R.id.id_addStaff_sex:
                                sex = item;
                                break;
                            case R.id.id_addStaff_group:
                                // Matches by name, so if two groups share a name, the last one in
                                // the list wins.
                                if(grouplist.size() > 0) {
                                    for (int i = 0; i < grouplist.size(); i++) {
                                        if(items[item].equals(grouplist.get(i).groupname)) {
                                            groupId = grouplist.get(i).groupid;
                                        }
                                    }
                                }
                                break;
                            case R.id.id_addStaff_isappointment:
                                isappointment = item;
                                break;
                            case R.id.id_addStaff_iscross:
                                iscross = item;
                                break;
                        }
                        ((TextView) findViewById(textViewId)).setText(items[item]);
                    }
                }).create();
        dialog.show();
    }

    /**
     * All checks and the request happen in queryStaffTask.
     */
    private void commitInfo() {
        queryStaffTask();
    }

    /**
     * 创建员工
     */
    private void queryStaffTask() {
        String beautname = beautnameText.getText().toString().trim();
        String jobno = jobnoText.getText().toString().trim();
        String mobile = mobileText.getText().toString().trim();
        String upassword = upasswordText.getText().toString().trim();

        // Checks run in order and stop at the first failure, so only one toast appears per tap.
        if(StringUtil.isBlank(position)) {
            AppToast.show("请选择职务");
            return;
        }else if(StringUtil.isBlank(beautname)) {
            AppToast.show("请填写姓名");
            return;
        }else if(StringUtil.isBlank(mobile) || mobile.length() < 11){
            AppToast.show("请填写正确的手机号码");
            return;
        }else if(StringUtil.isBlank(storeid) && (getPositionType() != 0)){
            AppToast.show("请选择门店");
            return;
        }else {

            // A blank password is replaced by a fixed default, and either value is sent only in
            // its encoded form.
            if(StringUtil.isBlank(upassword)) {
                upassword = "123456";
            }
            upassword = AppHelper.passwordEncode(upassword);

            if (loading == null) {
                loading = DialogHelper.getWaitDialog(this, loading,
                        "正在处理...");
                loading.setCanceledOnTouchOutside(false);
            }
            WaitDialog.show(this, loading);

            // storeid is always sent, even when it is blank or null for type-0 positions; groupid
            // is added only when a group matched.
            Map<String, Object> params = new HashMap<>();
            params.put("jobno", jobno);
            params.put("beautname", beautname);
            params.put("sex", sex);
            params.put("mobile", mobile);
            params.put("position", position);
            params.put("isappointment", isappointment);
            params.put("iscross", iscross);
            params.put("upassword", upassword);
            params.put("storeid", storeid);
            if(groupId != 0) {
                params.put("groupid", groupId);
            }
            String token = AppContext.getContext().getToken();
            HttpClientBase.postAsyn(this, token, BeauticianCommand.ADD_STAFF_INFO, params, new HttpClientBase.ResultCallback() {

                @Override
                public void doSuccess(String result) {
                    AppToast.show("创建成功！");
                    // Result code 3302 tells the caller that a staff member was created.
                    setResult(3302);
                    finish();

                    WaitDialog.dismiss(AddStaffActivity.this, loading);
                }

                @Override
                public void doFail(String str) {
                    WaitDialog.dismiss(AddStaffActivity.this, loading);
                }
            });
        }
    }

    /**
     * 查询职务
     */
    private void queryPositionTask() {
        // Reuses the wait dialog created by a previous request, if one exists.
        if(loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        String token = AppContext.getContext().getToken();
        // On failure the dialog closes and positionList stays null, so the next tap on the
        // position row queries again.
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_POSITION, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<BaseKeyValueInfoVO>> typeToken = new TypeToken<List<BaseKeyValueInfoVO>>() {};
                // The response body is parsed as a JSON array of key-value items, where id is the
                // position code and name is the label shown.
                positionList = new Gson().fromJson(result, typeToken.getType());

                positionChooseItem();

                WaitDialog.dismiss(AddStaffActivity.this, loading);
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(AddStaffActivity.this, loading);
            }
        });
    }

    /**
     * 查询小组
     */
    private void queryGroupList() {

        // Has no wait dialog, so the form stays usable while groups load.
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_GROUP, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<GroupListVo>> typeToken = new TypeToken<List<GroupListVo>>() {};
                List<GroupListVo> list = new Gson().fromJson(result, typeToken.getType());
                // Clears the list before adding, so a repeated response replaces the old entries
                // rather than duplicating them.
                grouplist.clear();
                grouplist.addAll(list);
            }

            // A failed load leaves grouplist as it was, which at startup is empty.
            @Override
            public void doFail(String request) {
            }
        });
    }

}
