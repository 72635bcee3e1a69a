/*
 * Holds the shared fallback error, code ZG_100001, used for unknown failures.
 */
package com.zg.sdk.error;

import com.zg.common.base.bean.exception.ErrorBean;

/**
 * SDK 通用错误列表
 */
public class ZgErrorList {

    public static final ErrorBean ERROR_UNKNOWN = new ErrorBean("ZG_100001", "未知错误");

    private ZgErrorList() {
    }
}
