/*
 * Carries the non-2xx HTTP status, so callers can tell it apart from other IOExceptions; its
 * message reads like "HTTP 404 : <url>".
 */
package com.zg.fusion.http.base;

import java.io.IOException;

/**
 * 服务端返回了非 2xx 的 HTTP 状态码
 */
public class FusionHttpException extends IOException {

    private final int responseCode;

    public FusionHttpException(int responseCode, String url) {
        super("HTTP " + responseCode + " : " + url);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
