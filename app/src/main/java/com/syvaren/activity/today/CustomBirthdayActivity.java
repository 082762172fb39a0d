/*
 * Shows one CustomFragment in the activity_custom_birthday container, handing it a Bundle whose
 * birthdateType flag is "Y" and whose loseType, newType and arrearType flags are all "N".
 */
package com.syvaren.activity.today;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.syvaren.R;
import com.syvaren.fragment.beautician.CustomFragment;
import com.syvaren.ui.activity.base.BaseActivity;

/**
 * 生日
 */
public class CustomBirthdayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the layout size fixed and shifts the window so a focused input in the
        // fragment stays visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_custom_birthday);
        init();
    }

    private void init() {

        Fragment fragment = new CustomFragment();
        Bundle bundle=new Bundle();
        bundle.putString("birthdateType","Y");
        bundle.putString("loseType","N");
        bundle.putString("newType","N");
        bundle.putString("arrearType","N");
        // The arguments have to be attached before the transaction commits so the fragment can
        // read them when it is created.
        fragment.setArguments(bundle);

        // replace clears anything already in the container, so it holds only this fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_custom_birthday, fragment).commit();
    }
}
