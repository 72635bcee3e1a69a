/*
 * Login cache of the own-account platform: the auto-login switch, the last account, the password
 * saved per account and the host it was used against. Kept in the "obvivan_login" preferences.
 */
package com.obvivan.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvivan.sdkplugin.GFSDKPlugin;

/**
 * The two auto-login accessors fetch the context from GFSDKPlugin themselves; every other method
 * takes it from the caller.
 */
public class UserDateCacheUtil {
    private static final String FILE = "obvivan_login";
    private static final String KEY_AUTO_LOGIN = "can_auto_login";
    private static final String KEY_LAST_USER = "last_login_user";
    private static final String KEY_HOST = "login_host";
    /**
     * Each account's password has its own key, the prefix joined with the user name, e.g. "user1"
     * is stored under "pwd_user1".
     */
    private static final String KEY_PWD_PREFIX = "pwd_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getCanAutoLogin() {
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        // False without an application context, and also before setCanAutoLogin was ever called.
        return context != null && prefs(context).getBoolean(KEY_AUTO_LOGIN, false);
    }

    public static void setCanAutoLogin(boolean canAutoLogin) {
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        // With no context the call does nothing.
        if (context != null) {
            prefs(context).edit().putBoolean(KEY_AUTO_LOGIN, canAutoLogin).apply();
        }
    }

    public static String getLastLoginUser(Context context) {
        // Empty string when no login has been saved yet.
        return prefs(context).getString(KEY_LAST_USER, "");
    }

    public static String getPasswordByUsername(Context context, String username) {
        // Empty string when this user name has no saved password.
        return prefs(context).getString(KEY_PWD_PREFIX + username, "");
    }

    public static void saveLoginUser(Context context, String username, String password, String host) {
        // One editor and one apply, so the last user, that user's password and the host are
        // written together; password keys of earlier users remain, but the host key holds only the
        // latest host.
        prefs(context).edit()
                .putString(KEY_LAST_USER, username)
                .putString(KEY_PWD_PREFIX + username, password)
                .putString(KEY_HOST, host)
                .apply();
    }
}
