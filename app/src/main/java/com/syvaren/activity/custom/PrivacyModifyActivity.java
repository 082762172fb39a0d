/*
 * Lets the user edit one text value passed in through the intent and hands it back to the calling
 * screen as an activity result. init reads the "id", "type", content and title extras, limits
 * input to a single numeric line for type "3" unless the id is "CCF005", and prefills the field,
 * hint and header; onClick either closes the screen or, when the trimmed text is not blank,
 * returns the id and text with result code 196.
 */
package com.syvaren.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;

/**
 * 修改客户档案
 */
public class PrivacyModifyActivity extends BaseActivity {

    private EditText et;
    private String id;
    private String type;

    public static final String TITLE = "title";
    public static final String TYPE_CONTENT = "content";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_speciality;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            type = getIntent().getStringExtra("type");
        }
        et = (EditText) findViewById(R.id.id_speciality_et);
        if (type.equals("3")) {
            //类型3(CCF005除外)只允许单行数字输入
            if (id != null) {
                if (!id.equals("CCF005")) {
                    et.setLines(1);
                    et.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                et.setLines(1);
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
        String content = getIntent().getStringExtra(TYPE_CONTENT);
        if (content != null) {
            et.setText(content);
        }
        String title = getIntent().getStringExtra(TITLE);
        if (title != null) {
            TextView headTitle = (TextView) findViewById(R.id.head_title);
            headTitle.setText(title);

            et.setHint("请输入您的" + title);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //返回
            case R.id.navBack:
                finish();
                break;

            //提交
            case R.id.confirm_btn:

                // Trimming happens before the blank check, so whitespace-only input is rejected
                // and the returned text carries no leading or trailing spaces.
                String content = et.getText().toString().trim();
                if (StringUtil.isBlank(content)) {
                    AppToast.show("内容不能为空");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra(TYPE_CONTENT, content);
                // The caller must match result code 196, not RESULT_OK, and reads the edited value
                // under the "content" key next to the unchanged id.
                setResult(196, intent);

                finish();
                break;

        }
    }

}
