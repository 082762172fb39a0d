package com.syvaren.fragment;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment counterpart of MPermissionsActivity: requestPermission asks only for the permissions
 * not yet granted, and permissionSuccess(requestCode) runs once all of them are granted.
 */
public class MPermissionsFragment extends BaseFragment {

    public void requestPermission(String[] permissions, int requestCode) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            permissionSuccess(requestCode);
        } else {
            requestPermissions(needed.toArray(new String[needed.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (MPermissionsActivity.allGranted(grantResults)) {
            permissionSuccess(requestCode);
        } else {
            AppToast.show("权限申请失败！");
        }
    }

    /**
     * Runs once every permission asked for with this request code is granted.
     */
    public void permissionSuccess(int requestCode) {
    }
}
