package com.obvivan.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 平台 SDK 自己的偏好设置（如 "autologin"、"nickname"）。
 */
public class PreferenceUtils {
    private static final String PREF_NAME = "obvivan_sdk_pref";
    private static PreferenceUtils sInstance;

    public static synchronized PreferenceUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceUtils();
        }
        return sInstance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
