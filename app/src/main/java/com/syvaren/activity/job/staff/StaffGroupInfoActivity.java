/*
 * Lets the user type a group name and create the group with one request, closing the screen on
 * success.
 */
package com.syvaren.activity.job.staff;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.StringUtil;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：添加分组
 */
public class StaffGroupInfoActivity extends BaseActivity {
    private EditText editText;
    private WaitDialog loading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_staff_group_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        editText = (EditText) findViewById(R.id.ground_name);
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("添加分组");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.confirm:
                createStoreTask();
                break;
        }
    }

    /**
     * 创建分组
     */
    private void createStoreTask() {
        String storename = editText.getText().toString().trim();
        // A blank or whitespace-only name only shows a prompt, and no request is sent.
        if (StringUtil.isBlank(storename)) {
            AppToast.show("请填写分组名称");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("groupname", storename);
            // The wait dialog is made once and reused if the user confirms again after a failure.
            if (loading == null) {
                loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
                loading.setCanceledOnTouchOutside(false);
            }
            WaitDialog.show(this, loading);
            String token = AppContext.getContext().getToken();
            HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CREATE, params, new HttpClientBase.ResultCallback() {
                @Override
                public void doSuccess(String result) {
                    // No result is set before finish().
                    AppToast.show("创建成功");
                    finish();
                    WaitDialog.dismiss(StaffGroupInfoActivity.this, loading);
                }

                @Override
                public void doFail(String request) {
                    // On failure the dialog closes and the screen stays open with the typed name,
                    // so confirm can be tapped again.
                    WaitDialog.dismiss(StaffGroupInfoActivity.this, loading);
                }
            });
        }
    }
}
