/*
 * Lets the user type a remark and passes it back to the calling activity. Save puts the text in
 * the "remark" extra with result code 660 and finishes; back finishes without setting a result.
 */
package com.syvaren.ui.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.ui.activity.base.BaseActivity;

public class RemarkActivity extends BaseActivity implements View.OnClickListener {
    private EditText remarkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_remark);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.head_title)).setText("备注");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_remark_save_btn).setOnClickListener(this);
        remarkText=(EditText)findViewById(R.id.id_remark_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_remark_save_btn:
                String remarkContent = remarkText.getText().toString();
                // The caller must check result code 660 to read the "remark" extra; an empty field
                // still returns an empty string.
                setResult(660, new Intent().putExtra("remark", remarkContent));
                finish();
                break;
        }
    }
}
