/*
 * Fixed codes and messages FusionOaidManager reports when no proxy is set, or when the device
 * yields no usable identifier.
 */
package com.zg.common.base.error.oaid;

import com.zg.common.base.bean.exception.ErrorBean;

/**
 * 通用的OAID错误列表
 */
public class CommonOaidErrorList {

    /**
     * 100表示此次错误发生在OAID
     * 001表示第一个错误信息(以此类推)
     */

    public static final ErrorBean ERROR_NO_OAID_PROXY = new ErrorBean("COMMON_OAID_100001", "没有oaid代理实现, 请检查是否成功初始化oaid proxy");
    public static final ErrorBean ERROR_OAID_NOT_SUPPORT = new ErrorBean("COMMON_OAID_100002", "该设备不支持oaid获取");
}
