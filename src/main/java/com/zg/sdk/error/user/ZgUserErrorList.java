/*
 * Turns user-related responses into an ErrorBean or null. Login, register, send-code and real-name
 * all share parseWithData, which checks in order: a null response, then a server failure (a new
 * ErrorBean with the server's code and msg), then null data with the caller's own error.
 * Bind-phone never checks data, so a successful response with null data returns null. Bind-phone
 * also maps server code 10020 to the shared ERROR_BIND_PHONE_ALREADY_BIND constant.
 */
package com.zg.sdk.error.user;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.sdk.bean.user.ZgRealNameResultInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.bean.user.login.ZgSendCodeResultInfo;

import java.util.Objects;

/**
 * 用户相关错误列表
 */
public class ZgUserErrorList {

    /**
     * 服务端返回的 "手机号已绑定" 错误码
     */
    public static final String SERVER_CODE_PHONE_ALREADY_BIND = "10020";

    public static final ErrorBean ERROR_SDK_NOT_INIT_SUCCESS = new ErrorBean("ZG_USER_100001", "SDK尚未初始化成功, 请先初始化");
    public static final ErrorBean ERROR_LOGIN_WHEN_USER_ANTI_LIMIT_IS_SHOWING = new ErrorBean("ZG_USER_100002", "防沉迷限制提示中, 暂时无法登录");
    public static final ErrorBean ERROR_RESPONSE_NULL = new ErrorBean("ZG_USER_100003", "服务端无返回");
    public static final ErrorBean ERROR_USER_INFO_NULL = new ErrorBean("ZG_USER_100004", "服务端返回用户信息为空");
    public static final ErrorBean ERROR_SEND_CODE_RESULT_NULL = new ErrorBean("ZG_USER_100005", "服务端返回验证码信息为空");
    public static final ErrorBean ERROR_REAL_NAME_RESULT_NULL = new ErrorBean("ZG_USER_100006", "服务端返回实名信息为空");
    public static final ErrorBean ERROR_BIND_PHONE_ALREADY_BIND = new ErrorBean("ZG_USER_100007", "该账号已绑定手机号");

    public static ErrorBean parseLoginResult(FusionBaseResponse<ZgUserInfo> response) {
        return parseWithData(response, ERROR_USER_INFO_NULL);
    }

    public static ErrorBean parseRegisterResult(FusionBaseResponse<ZgUserInfo> response) {
        return parseWithData(response, ERROR_USER_INFO_NULL);
    }

    public static ErrorBean parseSendCodeResult(FusionBaseResponse<ZgSendCodeResultInfo> response) {
        return parseWithData(response, ERROR_SEND_CODE_RESULT_NULL);
    }

    public static ErrorBean parseRealNameResult(FusionBaseResponse<ZgRealNameResultInfo> response) {
        return parseWithData(response, ERROR_REAL_NAME_RESULT_NULL);
    }

    /**
     * "已绑定" 返回同一个 {@link #ERROR_BIND_PHONE_ALREADY_BIND} 实例, 调用方按引用比较
     */
    public static ErrorBean parseBindPhoneResult(FusionBaseResponse<?> response) {
        if (response == null) {
            return ERROR_RESPONSE_NULL;
        }
        if (response.isSuccess()) {
            return null;
        }
        // Objects.equals is null-safe: a null server code does not match and falls through to a
        // new ErrorBean.
        if (Objects.equals(SERVER_CODE_PHONE_ALREADY_BIND, response.getCode())) {
            return ERROR_BIND_PHONE_ALREADY_BIND;
        }
        return new ErrorBean(response.getCode(), response.getMsg());
    }

    /**
     * dataNullError lets each caller supply its own empty-data error. For example,
     * parseSendCodeResult given a success with null data returns ERROR_SEND_CODE_RESULT_NULL.
     */
    private static ErrorBean parseWithData(FusionBaseResponse<?> response, ErrorBean dataNullError) {
        if (response == null) {
            return ERROR_RESPONSE_NULL;
        }
        if (!response.isSuccess()) {
            return new ErrorBean(response.getCode(), response.getMsg());
        }
        if (response.getData() == null) {
            return dataNullError;
        }
        return null;
    }

    private ZgUserErrorList() {
    }
}
