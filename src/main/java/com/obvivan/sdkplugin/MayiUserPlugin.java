/*
 * Adapts the framework's IUserPlugin contract to a channel implementation, mostly by forwarding
 * each call to the GFGameSDKImpl singleton. Login and logout are run on the UI thread of the
 * activity held by GFSDKPlugin. Floating-ball visibility and activity results go to the ObviVan
 * SDK's own UI classes instead. Many lifecycle hooks are left as no-ops.
 */
package com.obvivan.sdkplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivan.GfPlatform;
import com.obvivan.framework.plugin.IUserPlugin;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.ui.FloatWindowDialog;
import com.obvivan.sdk.ui.NoPhoneRegisterDialog;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

/**
 * 登入部分渠道实现类
 */
public class MayiUserPlugin extends IUserPlugin {

    /**
     * Log tag shared by every debug line in this plugin.
     */
    private static String TAG = "MayiUserPlugin";

    @Override
    public void attachBaseContext(Context base) {
        // Initialises GFGameSDKImpl from the base context, before any activity exists.
        GFGameSDKImpl.getInstance().init(base);
    }

    @Override
    public void login() {
        GfLogUtil.d(TAG, "login");
        // The work is posted to the UI thread of GFSDKPlugin's current activity. A null activity
        // here would throw before the Runnable is queued.
        GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GFGameSDKImpl.getInstance().login(GFSDKPlugin.getInstance().getActivity());
            }
        });
    }

    @Override
    public void logout() {
        GfLogUtil.d(TAG, "logout");
        GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The stored user list is refreshed from AppUtil before the local session is
                // cleared. Then the local user manager is logged out, and only after that the
                // channel SDK.
                GfPlatform.getInstance().setmAllUsers(AppUtil.getAllUserData(GFSDKPlugin.getInstance().getActivity()));
                GFUserManager.getInstance().logout();
                GFGameSDKImpl.getInstance().logout(GFSDKPlugin.getInstance().getActivity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the FloatWindowDialog bound to the current activity, not to GFGameSDKImpl.
        FloatWindowDialog.getInstance(GFSDKPlugin.getInstance().getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity) {
        GfLogUtil.d(TAG, "onCreate");
        GFGameSDKImpl.getInstance().onCreate(activity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {
        GFGameSDKImpl.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {


    }

    @Override
    public void onResume(Activity activity) {
        GfLogUtil.d(TAG, "onResume");
        GFGameSDKImpl.getInstance().onResume(activity);
        // handleLoginCancel runs on every resume, after the SDK's own onResume.
        GFGameSDKImpl.getInstance().handleLoginCancel();
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        GfLogUtil.d(TAG, "onDestroy");
        GFGameSDKImpl.getInstance().onDestroy(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void exit(GFExitListener exitListener) {
        GfLogUtil.d(TAG, "exit");
        GFGameSDKImpl.getInstance().exit(GFSDKPlugin.getInstance().getActivity(), exitListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void applicationOnCreate(Context base) {


    }

    @Override
    public void initChannelSDK() {


    }

    @Override
    public void setGameRoleInfo() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FloatWindowDialog.getInstance(GFSDKPlugin.getInstance().getActivity()).onRequestPermissionsResult(requestCode,permissions,grantResults);
        NoPhoneRegisterDialog register = NoPhoneRegisterDialog.getInstance(null);
        if (register != null) {
            register.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void showFloat() {
        // Shows the ball only when three things hold: the SDK config enables it, a user is logged
        // in, and it is not already visible. Repeated calls therefore add nothing.
        if (ObviVanSDK.getInstance().isShowFloatBall() && UserManager.getInstance().isLogin() && !FloatBallManager.getInstance().isShow()) {
            FloatBallManager.getInstance().showFloat(GFSDKPlugin.getInstance().getActivity());
        }
    }

    @Override
    public void closeFloat() {
        // Hides the ball only while no user is logged in. With a logged-in user, this call leaves
        // the ball as it is.
        if (ObviVanSDK.getInstance().isShowFloatBall() && !UserManager.getInstance().isLogin()) {
            FloatBallManager.getInstance().hideFloat();
        }
    }

    @Override
    public void setLoginCallback(GFCallback<GFUserInfo> loginCallback) {
        GfLogUtil.d(TAG, "setLoginCallback");
        // Callbacks are stored inside GFGameSDKImpl, so they must be set before login or pay
        // results arrive.
        GFGameSDKImpl.getInstance().setLoginCallback(loginCallback);
    }

    @Override
    public void setLogoutCallback(GFCallback<String> logoutCallback) {
        GfLogUtil.d(TAG, "setLogoutCallback");
        GFGameSDKImpl.getInstance().setLogoutCallback(logoutCallback);
    }

    @Override
    public void setPayCallback(GFCallback<GFPayInfo> payCallback) {
        GfLogUtil.d(TAG, "setPayCallback");
        GFGameSDKImpl.getInstance().setPayCallback(payCallback);
    }
}
