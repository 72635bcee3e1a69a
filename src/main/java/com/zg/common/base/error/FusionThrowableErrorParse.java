/*
 * Maps any throwable to an ErrorBean by checking types in a fixed order, and the first match wins.
 * Null or unmatched input gives ERROR_UNKNOWN, so every branch returns a bean and none returns
 * null.
 */
package com.zg.common.base.error;

import com.google.gson.JsonParseException;
import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.constant.FusionErrorCode;
import com.zg.fusion.http.base.FusionHttpException;

import java.io.IOException;

/**
 * 把任务链中的错误转成 ErrorBean
 */
public class FusionThrowableErrorParse {

    /**
     * @return 业务错误携带的 ErrorBean（同一实例）；网络、HTTP、解析错误与其他错误对应 FusionErrorCode 中的错误
     */
    public static ErrorBean parseError(Throwable throwable) {
        if (throwable == null) {
            return FusionErrorCode.ERROR_UNKNOWN;
        }
        // Business errors are checked first, so their own code and message pass through unchanged.
        if (throwable instanceof FusionAbstractCommonError) {
            ErrorBean errorBean = ((FusionAbstractCommonError) throwable).getErrorBean();
            return errorBean != null ? errorBean : FusionErrorCode.ERROR_UNKNOWN;
        }
        if (throwable instanceof FusionHttpException) {
            // Builds a new bean on each call. For example, response code 500 gives code
            // COMMON_100003 and the ERROR_HTTP message followed by (500).
            return new ErrorBean(FusionErrorCode.ERROR_HTTP.getCode(),
                    FusionErrorCode.ERROR_HTTP.getMsg() + "(" + ((FusionHttpException) throwable).getResponseCode() + ")");
        }
        if (throwable instanceof IOException) {
            return FusionErrorCode.ERROR_NETWORK;
        }
        if (throwable instanceof JsonParseException) {
            return FusionErrorCode.ERROR_PARSE;
        }
        return FusionErrorCode.ERROR_UNKNOWN;
    }

    private FusionThrowableErrorParse() {
    }
}
