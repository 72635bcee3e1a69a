/*
 * Factory helpers for request builders. commonTimeout sets the default connect and read timeouts,
 * and commonPost adds a POST method with a form-encoded body on top of that.
 */
package com.zg.common.base.http.api;

import com.zg.fusion.http.base.common.FusionFormUrlEncodeReqBody;
import com.zg.fusion.http.base.common.FusionRequestBuilder;

import java.util.Map;

/**
 * 公共的请求构建
 */
public class CommonApi {

    /**
     * 默认超时的 POST 请求，请求体为表单（application/x-www-form-urlencoded）
     */
    public static FusionRequestBuilder commonPost(Map<String, String> bodyMap) {
        return commonTimeout().method("POST", new FusionFormUrlEncodeReqBody(bodyMap));
    }

    /**
     * 默认超时的请求构建器
     */
    public static FusionRequestBuilder commonTimeout() {
        // A new builder is created per call, so settings one caller adds do not carry into other
        // requests.
        return new FusionRequestBuilder()
                .timeout(FusionRequestBuilder.DEFAULT_TIMEOUT)
                .readTimeout(FusionRequestBuilder.DEFAULT_READ_TIMEOUT);
    }

    private CommonApi() {
    }
}
