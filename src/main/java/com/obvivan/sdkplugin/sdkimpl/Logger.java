/*
 * Debug log of the sdkplugin layer; silent unless DEBUG (set from GFSDKHelper.isDebug()).
 */
package com.obvivan.sdkplugin.sdkimpl;

import android.util.Log;

public class Logger {
    public static boolean DEBUG = false;
    private static final String TAG = "GFSDK";

    public static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
