package com.zg.sdk.user.login;

/**
 * 登录页首屏类型
 */
public enum ZgLoginViewType {
    /**
     * 手机号一键登录
     */
    QUICK_AUTH,
    /**
     * 选择登录方式
     */
    CHOOSE_LOGIN,
    /**
     * 已保存账号的自动登录
     */
    AUTO_LOGIN,
    /**
     * 账号密码登录
     */
    ACCOUNT_LOGIN
}
