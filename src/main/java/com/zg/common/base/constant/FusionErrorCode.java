/*
 * Shared ErrorBean constants for generic failures. FusionThrowableErrorParse returns these same
 * instances for unknown, network and parse errors. For HTTP errors it copies the code and appends
 * the status.
 */
package com.zg.common.base.constant;

import com.zg.common.base.bean.exception.ErrorBean;

/**
 * 通用错误码
 */
public class FusionErrorCode {

    public static final ErrorBean ERROR_UNKNOWN = new ErrorBean("COMMON_100001", "未知错误");
    public static final ErrorBean ERROR_NETWORK = new ErrorBean("COMMON_100002", "网络连接失败, 请检查网络后重试");
    public static final ErrorBean ERROR_HTTP = new ErrorBean("COMMON_100003", "服务器请求失败");
    public static final ErrorBean ERROR_PARSE = new ErrorBean("COMMON_100004", "服务器返回数据格式错误");

    private FusionErrorCode() {
    }
}
