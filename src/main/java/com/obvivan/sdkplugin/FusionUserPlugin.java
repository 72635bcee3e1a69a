/*
 * The default user plugin (GfUser.init): hands every call to ProxyPluginSDK, the fusion path,
 * with GFSDKPlugin's current activity where ProxyPluginSDK needs one.
 */
package com.obvivan.sdkplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.IUserPlugin;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

public class FusionUserPlugin extends IUserPlugin {

    /**
     * The activity is read again on each call, so it can be null before GFSDKPlugin has one; it is
     * used only for calls that receive no activity themselves.
     */
    private static Activity activity() {
        return GFSDKPlugin.getInstance().getActivity();
    }

    @Override
    public void attachBaseContext(Context base) {
        ProxyPluginSDK.getInstance().attachBaseContext(base);
    }

    @Override
    public void applicationOnCreate(Context context) {
        ProxyPluginSDK.getInstance().applicationOnCreate(context);
    }

    @Override
    public void onCreate(Activity activity) {
        ProxyPluginSDK.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        ProxyPluginSDK.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        ProxyPluginSDK.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        ProxyPluginSDK.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        ProxyPluginSDK.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        ProxyPluginSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        ProxyPluginSDK.getInstance().onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        ProxyPluginSDK.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host's result carries no activity, so the current one is added here.
        ProxyPluginSDK.getInstance().onActivityResult(activity(), requestCode, resultCode, data);
    }

    /**
     * Saved state is not forwarded, so ProxyPluginSDK sees neither save nor restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ProxyPluginSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ProxyPluginSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ProxyPluginSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void initChannelSDK() {
        ProxyPluginSDK.getInstance().initChannelSDK();
    }

    @Override
    public void login() {
        ProxyPluginSDK.getInstance().login(activity());
    }

    @Override
    public void logout() {
        // The local session is cleared before the channel logout starts, whatever that logout then
        // reports.
        GFUserManager.getInstance().logout();
        ProxyPluginSDK.getInstance().logout(activity());
    }

    @Override
    public void exit(GFExitListener listener) {
        // The listener is passed through unchanged; which of its methods runs is decided by
        // ProxyPluginSDK.
        ProxyPluginSDK.getInstance().exit(activity(), listener);
    }

    @Override
    public void setGameRoleInfo() {
        // The role data comes from the static GfSDKConfig.setGameRoleInfo at call time, so the
        // game must fill it in before calling this method.
        ProxyPluginSDK.getInstance().setGameRoleInfo(GfSDKConfig.setGameRoleInfo);
    }

    /** The fusion channel shows its own float view. */
    @Override
    public void showFloat() {
    }

    /**
     * Closing is a no-op for the same reason as showFloat.
     */
    @Override
    public void closeFloat() {
    }

    /**
     * The three callbacks are stored by ProxyPluginSDK; this plugin keeps none of them.
     */
    @Override
    public void setLoginCallback(GFCallback<GFUserInfo> callback) {
        ProxyPluginSDK.getInstance().setLoginCallback(callback);
    }

    @Override
    public void setLogoutCallback(GFCallback<String> callback) {
        ProxyPluginSDK.getInstance().setLogoutCallback(callback);
    }

    @Override
    public void setPayCallback(GFCallback<GFPayInfo> callback) {
        ProxyPluginSDK.getInstance().setPayCallback(callback);
    }
}
