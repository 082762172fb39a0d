/*
 * When every permission is already held, permissionSuccess runs synchronously inside
 * requestPermission. Otherwise the system dialog answers later through onRequestPermissionsResult.
 * Subclasses override permissionSuccess and tell their requests apart by request code.
 */
package com.syvaren.fragment;

import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.fragment.base.BaseFragment;

/**
 * Fragment counterpart of MPermissionsActivity: requestPermission asks only for the permissions
 * not yet granted, and permissionSuccess(requestCode) runs once all of them are granted.
 */
public class MPermissionsFragment extends BaseFragment {

    public void requestPermission(String[] permissions, int requestCode) {
        String[] needed = MPermissionsActivity.notGranted(getActivity(), permissions);
        if (needed.length == 0) {
            permissionSuccess(requestCode);
        } else {
            // This is Fragment.requestPermissions, so the answer comes back to this fragment
            // rather than only to its activity.
            requestPermissions(needed, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (MPermissionsActivity.allGranted(grantResults)) {
            permissionSuccess(requestCode);
        } else {
            // Any denial shows a toast, and permissionSuccess is not called.
            AppToast.show("权限申请失败！");
        }
    }

    /**
     * Runs once every permission asked for with this request code is granted.
     */
    public void permissionSuccess(int requestCode) {
    }
}
