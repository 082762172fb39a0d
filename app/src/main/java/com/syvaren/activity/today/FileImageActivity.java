/*
 * Shows one image full screen, loaded with Picasso, in a mode picked by the REQ extra. With REQ
 * absent or "2" the image URL comes from the serialized ImageURLInfoVO under "vo", and the header
 * button shows a delete icon that returns that record's id to the caller and closes. With REQ "1"
 * the URL comes from the "url" string extra and the header button is hidden. In both modes tapping
 * the image closes the screen, and the back arrow and back key close it through onFinish with a
 * fade.
 */
package com.syvaren.activity.today;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.vo.baseinfo.ImageURLInfoVO;

/**
 * 图片查看
 */
public class FileImageActivity extends BaseActivity {

    /**
     * Intent extra key for the display mode; the code acts on "1", "2" or a missing value.
     */
    public static final String REQ = "req";

    private TextView filter;
    private ImageView image;

    /**
     * Any value other than null, "1" or "2" matches neither branch in init, so no image is loaded
     * and no image tap handler is set.
     */
    private String req;

    /**
     * Set only in the delete mode; the head_more click reads its id, and that button is only
     * visible and clickable in that mode.
     */
    private ImageURLInfoVO vo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_image;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);
        req = getIntent().getStringExtra(REQ);
        filter = (TextView) findViewById(R.id.head_more);
        image = (ImageView) findViewById(R.id.id_fileimage_img);

        Log.e(REQ, "*************************************req:" + req);
        // The null test runs first so equals is never called on null, which makes a missing extra
        // behave the same as "2".
        if (req == null || req.equals("2")) {

            filter.setVisibility(View.VISIBLE);
            Drawable rightDrawable = getResources().getDrawable(
                    android.R.drawable.ic_menu_delete);
            // setCompoundDrawables draws nothing without explicit bounds, so the drawable gets a
            // 0,0 to minimum width and height box first.
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                    rightDrawable.getMinimumHeight());
            filter.setCompoundDrawables(rightDrawable, null, null, null);
            filter.setOnClickListener(this);

            Intent intent = getIntent();
            if (intent != null) {
                vo = (ImageURLInfoVO) intent.getSerializableExtra("vo");
                Picasso.with(this).load(vo.url).into(image);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } else if (req.equals("1")) {
            // INVISIBLE rather than GONE keeps the header button's space so the header layout does
            // not shift.
            filter.setVisibility(View.INVISIBLE);
            String url = getIntent().getStringExtra(
                    "url");
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            Picasso.with(this).load(url).into(image);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                onFinish();
                break;
            case R.id.head_more:
                Intent intent = new Intent();
                // Hands the shown record's id back under "deleteId" with result code 3262 to an
                // activity that started this one for a result, then closes.
                intent.putExtra("deleteId", vo.id);
                setResult(3262, intent);
                onFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is handled here instead of by the default path so the fade transition from onFinish
        // applies; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = false;
            onFinish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * overridePendingTransition must be called right after finish to replace the closing animation
     * with a fade in and fade out.
     */
    private void onFinish() {
        finish();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}
