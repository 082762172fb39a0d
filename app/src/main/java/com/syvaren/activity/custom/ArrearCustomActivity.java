/*
 * Reuses the birthday-customer layout and CustomFragment to list customers who owe money, by
 * setting arrearType to Y and the other three flags to N.
 */
package com.syvaren.activity.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.syvaren.R;
import com.syvaren.fragment.beautician.CustomFragment;
import com.syvaren.ui.activity.base.BaseActivity;

/**
 * 客户管理 - 欠款客户
 */
public class ArrearCustomActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps a focused input on screen by shifting the window when the keyboard
        // appears, instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_custom_birthday);

        init();
    }

    private void init() {
        Fragment fragmentDong = new CustomFragment();
        Bundle bundle = new Bundle();
        // type的含义：是否查询的是某类客户：生日 流失 新建 欠款
        bundle.putString("birthdateType", "N");
        bundle.putString("loseType", "N");
        bundle.putString("newType", "N");
        bundle.putString("arrearType", "Y");//欠款
        // The arguments are set before commit, so the fragment sees the arrear flag as soon as it
        // is created inside id_custom_birthday.
        fragmentDong.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.id_custom_birthday, fragmentDong).commit();
    }
}
