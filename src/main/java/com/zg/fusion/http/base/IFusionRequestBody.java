/*
 * Supplies the Content-Type value of a request and the raw bytes to send.
 */
package com.zg.fusion.http.base;

/**
 * 请求体
 */
public interface IFusionRequestBody {

    /**
     * Content-Type 请求头的值
     */
    String contentType();

    byte[] bytes();
}
