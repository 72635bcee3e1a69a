package com.zg.fusion.http.base;

/**
 * 构建好的请求，由 {@link IFusionNetClient} 执行
 */
public interface IFusionRequest {

    String getUrl();

    /**
     * "GET" / "POST"
     */
    String getMethod();

    /**
     * 请求体，可为 null
     */
    IFusionRequestBody getBody();

    /**
     * 连接超时，毫秒
     */
    int getTimeout();

    /**
     * 读取超时，毫秒
     */
    int getReadTimeout();
}
