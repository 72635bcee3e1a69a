/*
 * String values in a named SharedPreferences file.
 */
package com.obvivan.framework.util;

import android.content.Context;

/**
 * Stateless wrapper: each call opens the preferences file named by its arguments, so one instance
 * serves any file and mode.
 */
public class SharePreferencesHelper {
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final SharePreferencesHelper sInstance = new SharePreferencesHelper();

    public static SharePreferencesHelper getInstance() {
        return sInstance;
    }

    public String getCommonPreferences(Context context, int mode, String file, String key, String defaultValue) {
        // Yields defaultValue when the key is absent from that file.
        return context.getSharedPreferences(file, mode).getString(key, defaultValue);
    }

    public void setCommonPreferences(Context context, int mode, String file, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk asynchronously, so a
        // following read sees the new value.
        context.getSharedPreferences(file, mode).edit().putString(key, value).apply();
    }
}
