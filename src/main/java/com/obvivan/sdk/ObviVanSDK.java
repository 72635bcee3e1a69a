/*
 * Lazily created singleton that keeps the game's login callback, passes activity setup to
 * FloatBallManager, and reports the account host from GfSDKConfig and the float ball switch.
 */
package com.obvivan.sdk;

import android.app.Activity;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.iface.ObviVanCallback;

/**
 * 自有账号平台 SDK 的入口：保存游戏侧的登录回调，给出账号服务器地址，并管理悬浮球开关。
 */
public class ObviVanSDK {
    private static ObviVanSDK sInstance;
    private ObviVanCallback<UserInfo> mLoginCallback;
    /**
     * 悬浮球开关：登录成功后是否显示悬浮球。
     */
    private boolean mShowFloatBall = true;

    /**
     * Synchronized, so first calls from two threads still yield one instance.
     */
    public static synchronized ObviVanSDK getInstance() {
        if (sInstance == null) {
            sInstance = new ObviVanSDK();
        }
        return sInstance;
    }

    /**
     * 在游戏 Activity 创建时调用：准备悬浮球的菜单项和红点轮询。
     */
    public void init(Activity activity) {
        FloatBallManager.getInstance().init(activity);
    }

    public void setLoginCallback(ObviVanCallback<UserInfo> callback) {
        // Replaces any earlier callback; getLoginCallback returns null until this is called.
        mLoginCallback = callback;
    }

    public ObviVanCallback<UserInfo> getLoginCallback() {
        return mLoginCallback;
    }

    /**
     * 账号服务器地址，与每个登录过的账号一起保存。
     */
    public String getSDKHost() {
        return GfSDKConfig.HH_SDK_HOST;
    }

    public boolean isShowFloatBall() {
        // Returns true: the field starts true and nothing in this class changes it.
        return mShowFloatBall;
    }
}
