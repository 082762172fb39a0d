/*
 * Wraps one AndPermission request. A subclass supplies the two outcomes and calls permission with
 * a request code, which is passed to both the request and the settings dialog.
 */
package com.syvaren.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Asks for the camera and storage permissions a photo needs. permissionSuccess runs once both
 * are granted. When they are refused, negativeButton runs; if the user has refused them for good,
 * a dialog first offers the system settings, and its cancel button runs negativeButton.
 */
public abstract class CheckPermission {

    private Activity activity;

    public CheckPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * requestCode is final because the failure callback uses it again for the settings dialog.
     */
    public void permission(final int requestCode) {
        AndPermission.with(activity)
                .requestCode(requestCode)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int code, List<String> grantPermissions) {
                        permissionSuccess();
                    }

                    @Override
                    public void onFailed(int code, List<String> deniedPermissions) {
                        // Only a permanent refusal gets the settings dialog, since a plain refusal
                        // can still be asked again on a later call.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            // Only the cancel button calls negativeButton; the dialog's other
                            // button calls neither abstract method here.
                            AndPermission.defaultSettingDialog(activity, requestCode)
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            negativeButton();
                                        }
                                    })
                                    .show();
                        } else {
                            negativeButton();
                        }
                    }
                })
                .start();
    }

    public abstract void permissionSuccess();

    public abstract void negativeButton();
}
