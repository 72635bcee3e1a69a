/*
 * Form-encoded request body for SDK calls; it passes the parameter map unchanged to the
 * fusion-layer form body, adding nothing.
 */
package com.zg.sdk.http.api.request.body;

import com.zg.fusion.http.base.common.FusionFormUrlEncodeReqBody;

import java.util.Map;

/**
 * SDK 接口的表单请求体(application/x-www-form-urlencoded, UTF-8), 与融合层的表单请求体相同
 */
public class ZgFormUrlEncodeReqBody extends FusionFormUrlEncodeReqBody {

    public ZgFormUrlEncodeReqBody(Map<String, String> params) {
        super(params);
    }
}
