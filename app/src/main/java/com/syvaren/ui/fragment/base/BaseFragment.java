/*
 * Base fragment with an empty click handler, a back-press hook that reports "not handled" by
 * default, and a toast helper that ignores null messages.
 */
package com.syvaren.ui.fragment.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.syvaren.apputil.toast.AppToast;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Toast 提示文字
     */
    public void toast(String msg) {
        if (msg != null)
            AppToast.show(msg);
    }

}
