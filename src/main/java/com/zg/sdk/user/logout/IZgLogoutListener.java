package com.zg.sdk.user.logout;

/**
 * 注销监听
 */
public interface IZgLogoutListener {

    void onUserLogout(EZgLogoutReason reason);

    /**
     * @param code 防沉迷限制码, anti_limit_10011 / anti_limit_10012
     * @param msg  提示信息
     */
    void onUserAntiAddictionLimit(String code, String msg);
}
