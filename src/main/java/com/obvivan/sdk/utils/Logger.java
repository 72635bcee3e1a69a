package com.obvivan.sdk.utils;

import android.util.Log;

/**
 * 平台 SDK 的调试日志。
 */
public class Logger {
    private static final String TAG = "ObviVanSDK";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
