/*
 * Wraps one private SharedPreferences file, named by SP_NAME and opened from the application
 * context by init. Before init, reads return the caller's default and writes are dropped without
 * error. Writes use apply, which updates memory at once and writes to disk in the background.
 */
package com.zg.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences 工具, 需要先由 ZgUtilComponents 初始化
 */
public class ZgSP {

    private static final String SP_NAME = "zg_sdk_sp";
    private static SharedPreferences sp;

    static synchronized void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static String getString(String key, String defValue) {
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    private ZgSP() {
    }
}
