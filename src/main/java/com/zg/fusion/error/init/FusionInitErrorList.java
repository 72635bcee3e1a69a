/*
 * Holds the error that initialization reports when the service configuration is null or empty.
 */
package com.zg.fusion.error.init;

import com.zg.common.base.bean.exception.ErrorBean;

/**
 * 初始化错误列表
 */
public class FusionInitErrorList {

    public static final ErrorBean ERROR_SERVICE_CONFIG_NULL_OR_EMPTY = new ErrorBean("INIT_10001",
            "初始化失败 : 服务配置为空");

}
