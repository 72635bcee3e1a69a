/*
 * Log output of the GF framework, under one tag unless a tag is given.
 */
package com.obvivan.framework.util;

import android.util.Log;

public class GfLogUtil {
    private static final String TAG = "ObviVanSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
