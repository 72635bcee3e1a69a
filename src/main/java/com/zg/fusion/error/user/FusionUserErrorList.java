/*
 * Defines the user-module error codes and messages as ErrorBean constants, grouped by code range:
 * USER_2xxxx for login, USER_3xxxx for logout, USER_4xxxx for channel info and USER_5xxxx for the
 * login callback. parseUserBanned turns a server ban code into a local USER_1000x code.
 */
package com.zg.fusion.error.user;

import com.zg.common.base.bean.exception.ErrorBean;

public class FusionUserErrorList {

    /**
     * Replaces the three server ban codes with the local IP, device and user-id codes and pairs
     * the result with the caller's notice. For example, "10016" becomes USER_10002, while any
     * other code, including null, is passed through unchanged. Calling equals on the literal means
     * a null serviceCode falls through without an exception.
     */
    public static ErrorBean parseUserBanned(String serviceCode, String notice) {
        if ("10015".equals(serviceCode)) {
            serviceCode = ERROR_USER_BANNED_IP;
        } else if ("10016".equals(serviceCode)) {
            serviceCode = ERROR_USER_BANNED_DEVICE;
        } else if ("10017".equals(serviceCode)) {
            serviceCode = ERROR_USER_BANNED_USER_ID;
        }
        return new ErrorBean(serviceCode, notice);
    }


    /**
     * These are plain strings rather than ErrorBeans because parseUserBanned attaches the notice
     * only at call time.
     */
    public static final String ERROR_USER_BANNED_IP = "USER_10001";
    public static final String ERROR_USER_BANNED_DEVICE = "USER_10002";
    public static final String ERROR_USER_BANNED_USER_ID = "USER_10003";

    // ====================================== 登录 ========================================
    public static final ErrorBean ERROR_EMPTY_CHANNEL_LOGIN_INFO = new ErrorBean("USER_20001",
            "渠道登录成功, 返回用户信息不正确");

    public static final ErrorBean ERROR_CHANNEL_VERIFY_FAILED = new ErrorBean("USER_20002",
            "渠道登录成功, 渠道用户信息验证不通过");

    public static final ErrorBean ERROR_ALREADY_LOGIN = new ErrorBean("USER_20003",
            "已经登录成功, 请勿重新登录");



    // ====================================== 退出 ========================================
    public static final ErrorBean ERROR_LOGOUT_WHEN_LOGIN_IN_PROGRESS = new ErrorBean("USER_30001",
            "当前正在登录, 无法调用退出接口");

    public static final ErrorBean ERROR_LOGOUT_WITH_NULL_USER = new ErrorBean("USER_30002",
            "调用退出接口时请先登录");



    // ====================================== 渠道信息 ========================================
    public static final ErrorBean ERROR_VERIFY_CHANNEL_INFO_EMPTY = new ErrorBean("USER_40001",
            "验证渠道登录信息失败 : 渠道登录信息为空");



    // ====================================== 登录回调 ========================================
    public static final ErrorBean ERROR_LOGIN_INTERRUPT = new ErrorBean("USER_50001",
            "登录被中断");



}
