/*
 * Forwards the Android application lifecycle to FusionSdk first and then to GFSDKPlugin, so both
 * SDKs get the base context before onCreate runs.
 */
package com.obvivan.sdkplugin;

import android.app.Application;
import android.content.Context;

import com.zg.fusion.FusionSdk;

/**
 * 用于渠道SDK application初始化生命周期中使用
 */

public class GFApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // FusionSdk receives the base context before GFSDKPlugin does, so the fusion layer is
        // attached first.
        FusionSdk.getInstance().onAttachBaseContext(base);
        GFSDKPlugin.getInstance().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FusionSdk.getInstance().onApplicationCreate(this);
        // 游戏SDK调用，必须调用
        GFSDKPlugin.getInstance().applicationOnCreate(this);
    }
}
