/*
 * Holds the current user plugin and forwards every call to it. init() picks the default plugin
 * (the fusion-backed one); setPlugin swaps in another by class name. The callbacks are kept here
 * too, so a plugin set later still gets them.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFExitListener;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;

/**
 * Every call is forwarded to the current IUserPlugin. With no plugin loaded, each is a no-op
 * except exit, which still answers its listener.
 */
public class GfUser {
    public static final String DEFAULT_PLUGIN = "com.obvivan.sdkplugin.FusionUserPlugin";

    private static final GfUser sInstance = new GfUser();
    private IUserPlugin plugin;
    /**
     * The callbacks are stored here so setPlugin can hand them to a plugin created after they were
     * set, whatever order setPlugin and the setters run in.
     */
    private GFCallback<GFUserInfo> loginCallback;
    private GFCallback<String> logoutCallback;
    private GFCallback<GFPayInfo> payCallback;

    public static GfUser getInstance() {
        return sInstance;
    }

    public void init() {
        setPlugin(DEFAULT_PLUGIN);
    }

    /**
     * Creates the plugin by reflection. On failure it logs and returns, keeping the previous
     * plugin. On success it replays each non-null stored callback to the new plugin.
     */
    public void setPlugin(String className) {
        try {
            plugin = (IUserPlugin) Class.forName(className).newInstance();
            GfLogUtil.d("user plugin = " + className);
        } catch (Exception e) {
            GfLogUtil.e("user plugin " + className + " not loaded: " + e);
            return;
        }
        // Example: setLoginCallback(cb) runs before init(). The plugin is null then, so cb is only
        // stored; init then loads the default plugin, and this line hands it cb.
        if (loginCallback != null) plugin.setLoginCallback(loginCallback);
        if (logoutCallback != null) plugin.setLogoutCallback(logoutCallback);
        if (payCallback != null) plugin.setPayCallback(payCallback);
    }

    public IUserPlugin getPlugin() {
        return plugin;
    }

    /**
     * These lifecycle methods pass their arguments straight through, in the order the host calls
     * them, and do nothing while no plugin is loaded.
     */
    public void attachBaseContext(Context base) { if (plugin != null) plugin.attachBaseContext(base); }

    public void applicationOnCreate(Context context) { if (plugin != null) plugin.applicationOnCreate(context); }

    public void onCreate(Activity activity) { if (plugin != null) plugin.onCreate(activity); }

    public void onStart(Activity activity) { if (plugin != null) plugin.onStart(activity); }

    public void onResume(Activity activity) { if (plugin != null) plugin.onResume(activity); }

    public void onPause(Activity activity) { if (plugin != null) plugin.onPause(activity); }

    public void onStop(Activity activity) { if (plugin != null) plugin.onStop(activity); }

    public void onDestroy(Activity activity) { if (plugin != null) plugin.onDestroy(activity); }

    public void onRestart(Activity activity) { if (plugin != null) plugin.onRestart(activity); }

    public void onNewIntent(Activity activity, Intent intent) { if (plugin != null) plugin.onNewIntent(activity, intent); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { if (plugin != null) plugin.onActivityResult(requestCode, resultCode, data); }

    public void onSaveInstanceState(Bundle outState) { if (plugin != null) plugin.onSaveInstanceState(outState); }

    public void onRestoreInstanceState(Bundle savedInstanceState) { if (plugin != null) plugin.onRestoreInstanceState(savedInstanceState); }

    public void onConfigurationChanged(Configuration newConfig) { if (plugin != null) plugin.onConfigurationChanged(newConfig); }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (plugin != null) plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) { if (plugin != null) plugin.onWindowFocusChanged(hasFocus); }

    public void initChannelSDK() { if (plugin != null) plugin.initChannelSDK(); }

    public void login() { if (plugin != null) plugin.login(); }

    public void logout() { if (plugin != null) plugin.logout(); }

    /**
     * With no plugin, the listener hears onNoExitProvide so the game still gets an answer; a null
     * listener is simply dropped.
     */
    public void exit(GFExitListener listener) {
        if (plugin != null) {
            plugin.exit(listener);
        } else if (listener != null) {
            listener.onNoExitProvide();
        }
    }

    public void setGameRoleInfo() { if (plugin != null) plugin.setGameRoleInfo(); }

    public void showFloat() { if (plugin != null) plugin.showFloat(); }

    public void closeFloat() { if (plugin != null) plugin.closeFloat(); }

    /**
     * Stores the callback, then forwards it. A null stored here is not replayed by setPlugin, but
     * the current plugin still receives it.
     */
    public void setLoginCallback(GFCallback<GFUserInfo> callback) {
        loginCallback = callback;
        if (plugin != null) plugin.setLoginCallback(callback);
    }

    public void setLogoutCallback(GFCallback<String> callback) {
        logoutCallback = callback;
        if (plugin != null) plugin.setLogoutCallback(callback);
    }

    public void setPayCallback(GFCallback<GFPayInfo> callback) {
        payCallback = callback;
        if (plugin != null) plugin.setPayCallback(callback);
    }
}
