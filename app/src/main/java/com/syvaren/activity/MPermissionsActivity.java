/*
 * Filters a permission list down to the entries still missing and asks the system for those alone.
 * Both the case with nothing to ask and a fully granted answer go to the one permissionSuccess
 * hook, keyed by the caller's request code. A denied or partly denied answer only shows a failure
 * toast. Subclasses override permissionSuccess and check the code to know which action to resume.
 */
package com.syvaren.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that ask for run-time permissions: requestPermission asks only for those not
 * yet granted, and permissionSuccess(requestCode) runs once all of them are granted, at once when
 * nothing needs asking.
 */
public abstract class MPermissionsActivity extends BaseActivity {

    public void requestPermission(String[] permissions, int requestCode) {
        // Asking only for the missing permissions keeps the system dialog from appearing for ones
        // already granted.
        String[] needed = notGranted(this, permissions);
        if (needed.length == 0) {
            permissionSuccess(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, needed, requestCode);
        }
    }

    /** The permissions of the list not yet granted. */
    public static String[] notGranted(Context c, String[] permissions) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(c, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // Sizing the array to the list lets toArray fill it directly. An empty input gives an
        // empty array, which requestPermission treats as all granted.
        return needed.toArray(new String[needed.size()]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (allGranted(grantResults)) {
            permissionSuccess(requestCode);
        } else {
            AppToast.show("权限申请失败！");
        }
    }

    /** True when the answer grants every permission asked for (and asked for any). */
    public static boolean allGranted(int[] grantResults) {
        // Starting from the length test makes an empty result count as not granted. The system
        // delivers an empty result when a request is interrupted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Runs once every permission asked for with this request code is granted.
     */
    public void permissionSuccess(int requestCode) {
    }
}
