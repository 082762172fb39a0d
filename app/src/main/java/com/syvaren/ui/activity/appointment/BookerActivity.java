/*
 * Edits either a booker's contact details or, when the launching intent carries a "remark" extra,
 * an account remark. In remark mode the name field is reused as the remark input and the phone
 * field is hidden. Saving posts accountDetailId and remark with the session token and, on success,
 * finishes with result code 2. In contact mode, saving needs a non-empty phone and hands the phone
 * and name back to the caller. When the "type" extra is the modify type, the name field is locked.
 */
package com.syvaren.ui.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.AppointOperatorTypeConstant;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Description//预约人姓名界面
 */
public class BookerActivity extends BaseActivity implements View.OnClickListener {

    private String bookerName;
    private String bookerTel;
    /**
     * A non-null value puts the screen into remark mode for its whole lifetime. onClick checks it
     * again at save time to choose between the server update and returning a result.
     */
    private String remarkText;

    private EditText nameText; //预约人姓名
    private EditText telText; //预约人电话
    /**
     * Created on the first remark save and reused for every later save, so repeated attempts share
     * one dialog.
     */
    public WaitDialog loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_booker);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        remarkText = intent.getStringExtra("remark");
        nameText = (EditText) findViewById(R.id.id_booker_name_et);
        telText = (EditText) findViewById(R.id.id_booker_tel_et);
        if (remarkText != null) { //账户界面修改预约人备注
            ((TextView) findViewById(R.id.head_title)).setText("修改备注");
            nameText.setVisibility(View.VISIBLE);
            nameText.setHint("请填写备注");
            nameText.setText(""+remarkText);
            telText.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.head_title)).setText("手机号码");
        }
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_booker_save_btn).setOnClickListener(this);
        // This is read after the remark branch, so if the caller passes both extras the booker
        // name replaces the remark text in the shared field.
        bookerName = intent.getStringExtra("bookerName");
        if (bookerName != null) {
            nameText.setText(bookerName);
        }
        bookerTel = intent.getStringExtra("bookerTel");
        if (bookerTel != null) {
            telText.setText(bookerTel);
        }
        // A missing type reads as 0. Only the modify type locks the name: the field cannot take
        // focus, and a click goes to onClick, which shows a toast instead of letting the user
        // edit.
        if (intent.getIntExtra("type", 0) == AppointOperatorTypeConstant.BEAUTY_MODIFY.id) {
            nameText.setFocusable(false);
            nameText.setOnClickListener(this);
            nameText.setTextColor(getResources().getColor(R.color.text_grey_color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_booker_save_btn:
                if (remarkText != null) { //账户界面修改预约人备注
                    // Only an exactly empty field is rejected; a remark made only of spaces is
                    // still sent.
                    if (nameText.getText().toString().equals("")) {
                        AppToast.show("请填写备注");
                    } else {
                        String remark = nameText.getText().toString();
                        // The account detail id comes from the launching intent, not from any
                        // field on this screen.
                        String id = getIntent().getStringExtra("id");
                        execAsynQueryInfoTask(id,remark);
                    }
                } else {
                    // The phone is required but the name is not; the name field's current text is
                    // returned as it stands, even when empty.
                    if (telText.getText().toString().isEmpty()) {
                        AppToast.show("电话不能为空");
                        return;
                    }
                    String tel = telText.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("tel", tel);
                    intent.putExtra("name", nameText.getText().toString());
                    // The caller gets result code 800 with the number under "tel" and the name under "name".
                    setResult(800, intent);
                    finish();

                }

                break;
            case R.id.id_booker_name_et:
                AppToast.show("预约人姓名不能更改");
                break;
            default:
                break;
        }
    }

    private void execAsynQueryInfoTask(String accountDetailId,String remark) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accountDetailId", accountDetailId);
        params.put("remark", remark);
        final String s = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);//设置点击外界不会消失
        }
        WaitDialog.show(this, loading);
        // On success the caller gets result code 2 with an empty intent. On failure only the
        // dialog is dismissed, so the screen stays open for another try.
        HttpClientBase.postAsyn(this, s, BeauticianCommand.QUERY_CARD_DETAIL, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String request) {
                WaitDialog.dismiss(BookerActivity.this, loading);
                AppToast.show("修改成功");
                Intent intent = new Intent();
                setResult(2, intent);
                finish();
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(BookerActivity.this, loading);
            }
        });
    }
}
