/*
 * Permission check for the running app. Null input yields false instead of an exception.
 */
package com.zg.common.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class CommonPermissionUtil {

    /**
     * @return 本应用是否已获得该权限
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        // Uses this process's own pid and uid, so the answer is for the app itself, not for any
        // caller.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private CommonPermissionUtil() {
    }
}
