/*
 * Hosts the appointment screen and picks its main fragment by the signed-in user type. Manager,
 * Consultant, Reception and Beautician users get ManagerMainFragment, passed the customer name,
 * mobile and id from the intent. Master and Amaldar users get BossMainFragment with no arguments.
 * The chosen fragment is placed into R.id.content once, during init.
 */
package com.syvaren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.ui.fragment.boss.BossMainFragment;
import com.syvaren.ui.fragment.manager.ManagerMainFragment;

public class AppointActivity extends BaseActivity {

    private BaseFragment normalFragment;

    private String name = "";
    private String mobile = "";
    private int custid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_appoint_common;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.head_title)).setText("预约");
        findViewById(R.id.navBack).setOnClickListener(this);
        // Without these extras, name and mobile are null and custid is 0.
        name = getIntent().getStringExtra("name");//美容师界面预约获取参数
        mobile = getIntent().getStringExtra("mobile");
        custid = getIntent().getIntExtra("custid", 0);

        String userType = AppContext.getContext().getUserType();
        // Types matching neither branch leave normalFragment null.
        if (userType.equals(AppConst.UserType.Manager.getId()) || userType.equals(AppConst.UserType.Consultant.getId())
                || userType.equals(AppConst.UserType.Reception.getId()) || userType.equals(AppConst.UserType.Beautician.getId())) {
            normalFragment = new ManagerMainFragment();
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("mobile", mobile);
            bundle.putInt("custid", custid);
            normalFragment.setArguments(bundle);
        } else if (userType.equals(AppConst.UserType.Master.getId()) || userType.equals(AppConst.UserType.Amaldar.getId())) {
            //老板界面,老板，合伙人
            normalFragment = new BossMainFragment();
        }

        // An exception from the commit is printed, and the activity keeps running without a
        // fragment.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, normalFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
        }
    }
}
