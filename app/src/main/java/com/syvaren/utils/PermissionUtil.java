package com.syvaren.utils;

import android.content.pm.PackageManager;

/**
 * 判断权限是否全部授予
 */

public abstract class PermissionUtil {
    /**
     * An empty result array counts as not granted, since a cancelled permission request reports no
     * results.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
