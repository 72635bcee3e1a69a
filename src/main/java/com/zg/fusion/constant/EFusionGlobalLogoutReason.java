/*
 * Why the user was logged out without the game asking for it.
 */
package com.zg.fusion.constant;

public enum EFusionGlobalLogoutReason {
    /**
     * 用户主动退出
     */
    USER_LOGOUT,
    /**
     * 防沉迷限制
     */
    ANTI_ADDICTION_LIMIT
}
