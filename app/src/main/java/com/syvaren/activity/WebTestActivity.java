/*
 * Shows a text field for a web address and restores the last one entered from shared preferences.
 * Pressing the keyboard's search action saves the text under "WebTestUrl" and opens WmdWebActivity
 * on it, with the "isShare" extra set to "No".
 */
package com.syvaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.ui.activity.base.BaseActivity;

public class WebTestActivity extends BaseActivity {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_test);
        initView();
    }

    public void initView() {
        editText = (EditText) findViewById(R.id.editView);
        // Prefills the field only when a value has been stored under "WebTestUrl".
        if (!SPUtiles.getString(this, "WebTestUrl").equals("")) {
            editText.setText(SPUtiles.getString(this, "WebTestUrl"));
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action saves the address and opens the page; any other editor
                // action does nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SPUtiles.setString(WebTestActivity.this, "WebTestUrl", v.getText().toString());
                    Intent intent = new Intent(WebTestActivity.this, WmdWebActivity.class);
                    intent.putExtra("isShare", "No");
                    intent.putExtra("url", editText.getText().toString());
                    startActivity(intent);
                }
                // Returns false so the editor action is not reported as handled.
                return false;
            }
        });

    }
}
