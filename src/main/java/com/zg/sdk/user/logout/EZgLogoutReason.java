package com.zg.sdk.user.logout;

/**
 * 注销原因
 */
public enum EZgLogoutReason {
    /**
     * 用户注销(包括防沉迷限制后的注销通知)
     */
    USER_LOGOUT
}
