/*
 * Thin reader over one app-private SharedPreferences file, chosen by name at construction.
 */
package com.zg.common.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 指定文件名的 SharedPreferences
 */
public class CommonSPHelper {

    private final SharedPreferences sp;

    public CommonSPHelper(Context context, String spName) {
        this.sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        // Returns defValue for a missing key. If the key holds a value of another type,
        // SharedPreferences throws ClassCastException.
        return sp.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
