/*
 * Base for the app's activities: each instance adds itself to a shared static list in onCreate and
 * leaves it in onDestroy, so goHome can finish everything above the first entry. onCreate sets pan
 * mode for the soft keyboard, inflates getLayoutId() when it is nonzero, then calls the init hook.
 * On resume and pause, showBase posts "open" or "close" on the default EventBus.
 */
package com.syvaren.ui.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.syvaren.apputil.toast.AppContext;
import com.syvaren.utils.MyLifecycleHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 系统的actiivity列表
     */
    public static List<Activity> activityList = new ArrayList<>();


    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Registration happens before the layout and init run, so the activity is already listed
        // while a subclass sets itself up.
        activityList.add(this);

        // The default of 0 skips setContentView, leaving the subclass to set its own content.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the list limited to live activities, which goHome depends on.
        activityList.remove(this);
    }

    protected void init(Bundle savedInstanceState) {
    }

    protected int getLayoutId() {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // While a view has focus, the touch only hides the keyboard and is not passed to
            // super.
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 结束除第一个之外的所有Activity
     */
    public static void goHome() {

        // The loop stops at index 1, so entry 0 survives: with three entries it finishes 2 then 1.
        // With zero or one entry it does nothing.
        for (int i = activityList.size() - 1; i > 0; i--) {
            activityList.get(i).finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBase();
    }

    @Override
    protected void onPause() {
        super.onPause();
        showBase();
    }


    private void showBase() {

        // A null token posts nothing. Only a token containing "try" while the app is in the
        // foreground posts "open".
        if (AppContext.getContext().getUserVO().token != null) {
            if (AppContext.getContext().getUserVO().token.contains("try")) {
                if (MyLifecycleHandler.isApplicationInForeground()) {
                    EventBus.getDefault().post("open");
                } else {
                    EventBus.getDefault().post("close");
                }

            } else {
                EventBus.getDefault().post("close");
            }
        }
    }

}
