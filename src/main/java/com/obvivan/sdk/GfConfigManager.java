/*
 * Static store for the SDK init flag and the login, pay and account-switch callbacks; each setter
 * replaces the previous value, null included.
 */
package com.obvivan.sdk;

import com.obvivan.sdk.listener.FkCallBack;

/**
 * 平台 SDK 的全局状态：是否已初始化，以及 GfPlatform 登记的登录、支付、切换账号回调。
 */
public class GfConfigManager {
    /**
     * Starts false, so isSDKInit reports false until setSDKInitSuccess(true) is called.
     */
    private static boolean sSDKInitSuccess = false;
    private static FkCallBack sLoginCallback;
    private static FkCallBack sPayCallback;
    private static FkCallBack sChangeAccountCallback;

    public static void setSDKInitSuccess(boolean success) {
        sSDKInitSuccess = success;
    }

    public static boolean isSDKInit() {
        return sSDKInitSuccess;
    }

    public static void setLoginCallback(FkCallBack callBack) {
        sLoginCallback = callBack;
    }

    public static void setPayCallback(FkCallBack callBack) {
        sPayCallback = callBack;
    }

    public static void setChangeAccountCallback(FkCallBack callBack) {
        sChangeAccountCallback = callBack;
    }
}
