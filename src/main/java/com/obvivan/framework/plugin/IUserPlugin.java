/*
 * Contract of a user (account) plugin that GfUser holds: the game's lifecycle, login, logout,
 * exit, role report, float ball and the three result callbacks. GfUser creates the plugin by class
 * name, so a plugin needs a public no-argument constructor.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFExitListener;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;

/**
 * An abstract class rather than an interface, so every method must be implemented. GfUser calls
 * the lifecycle methods in the order the host activity and application deliver them.
 */
public abstract class IUserPlugin {
    public abstract void attachBaseContext(Context base);

    public abstract void applicationOnCreate(Context context);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onRestoreInstanceState(Bundle savedInstanceState);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onWindowFocusChanged(boolean hasFocus);

    /**
     * Reached through GfUser.initChannelSDK.
     */
    public abstract void initChannelSDK();

    public abstract void login();

    public abstract void logout();

    /**
     * The listener may be null, because GfUser forwards it unchecked when a plugin is loaded.
     */
    public abstract void exit(GFExitListener listener);

    public abstract void setGameRoleInfo();

    public abstract void showFloat();

    public abstract void closeFloat();

    /**
     * GfUser calls these setters right after creating the plugin for any callback set earlier, and
     * again whenever the game sets a new one, so the last call carries the current callback.
     */
    public abstract void setLoginCallback(GFCallback<GFUserInfo> callback);

    public abstract void setLogoutCallback(GFCallback<String> callback);

    public abstract void setPayCallback(GFCallback<GFPayInfo> callback);
}
