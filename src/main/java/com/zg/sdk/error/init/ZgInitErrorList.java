/*
 * Turns the init response into an error or null, checking in this order: no response, then a
 * server failure, then missing config data.
 */
package com.zg.sdk.error.init;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.sdk.bean.init.ZgInitConfigInfo;

/**
 * 初始化错误列表
 */
public class ZgInitErrorList {

    public static final ErrorBean ERROR_INIT_RESPONSE_NULL = new ErrorBean("ZG_INIT_100001", "初始化失败, 服务端无返回");
    public static final ErrorBean ERROR_INIT_CONFIG_NULL = new ErrorBean("ZG_INIT_100002", "初始化失败, 服务端返回配置为空");

    /**
     * 解析初始化结果
     *
     * @return 错误信息, 成功时返回 null
     */
    public static ErrorBean parseInitResult(FusionBaseResponse<ZgInitConfigInfo> response) {
        if (response == null) {
            return ERROR_INIT_RESPONSE_NULL;
        }
        // The failure check runs before the data check, so a failed response that still carries
        // data yields the server's own code and message in a new ErrorBean.
        if (!response.isSuccess()) {
            return new ErrorBean(response.getCode(), response.getMsg());
        }
        if (response.getData() == null) {
            return ERROR_INIT_CONFIG_NULL;
        }
        return null;
    }

    private ZgInitErrorList() {
    }
}
