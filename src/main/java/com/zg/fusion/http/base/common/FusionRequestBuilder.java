/*
 * Collects a request's URL, method, optional body and two timeouts through chained setters, then
 * build() copies them into an immutable IFusionRequest. Setters may be called in any order and
 * repeated, and the last value wins. Fields never set keep their defaults: GET, no body, and
 * 10,000 ms for both the connect and read timeouts.
 */
package com.zg.fusion.http.base.common;

import com.zg.fusion.http.base.IFusionRequest;
import com.zg.fusion.http.base.IFusionRequestBody;

/**
 * 请求构建器
 */
public class FusionRequestBuilder {

    /**
     * 10 * 1000 = 10,000 ms; FusionUrlConnectionNetClient.download also uses both defaults
     * directly, because it takes no request object.
     */
    public static final int DEFAULT_TIMEOUT = 10 * 1000;
    public static final int DEFAULT_READ_TIMEOUT = 10 * 1000;

    private String url;
    private String method = "GET";
    private IFusionRequestBody body;
    private int timeout = DEFAULT_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;

    public FusionRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Method and body are set together, so a later call replaces both; body may be null for a
     * request without one. The method string is not checked here, and
     * HttpURLConnection.setRequestMethod rejects an unknown one only when the request is executed.
     */
    public FusionRequestBuilder method(String method, IFusionRequestBody body) {
        this.method = method;
        this.body = body;
        return this;
    }

    /**
     * 连接超时，毫秒
     */
    public FusionRequestBuilder timeout(int timeoutMs) {
        this.timeout = timeoutMs;
        return this;
    }

    /**
     * 读取超时，毫秒
     */
    public FusionRequestBuilder readTimeout(int readTimeoutMs) {
        this.readTimeout = readTimeoutMs;
        return this;
    }

    public IFusionRequest build() {
        // Only the URL is required; a null method or a negative timeout is not checked here and
        // surfaces when the request is executed.
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        return new FusionRequest(url, method, body, timeout, readTimeout);
    }

    /**
     * Fields are final and are copied from the builder in build(), so later builder calls do not
     * change a request that is already built; the body object itself is shared, not copied.
     */
    private static final class FusionRequest implements IFusionRequest {
        private final String url;
        private final String method;
        private final IFusionRequestBody body;
        private final int timeout;
        private final int readTimeout;

        FusionRequest(String url, String method, IFusionRequestBody body, int timeout, int readTimeout) {
            this.url = url;
            this.method = method;
            this.body = body;
            this.timeout = timeout;
            this.readTimeout = readTimeout;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public IFusionRequestBody getBody() {
            return body;
        }

        @Override
        public int getTimeout() {
            return timeout;
        }

        @Override
        public int getReadTimeout() {
            return readTimeout;
        }

        @Override
        public String toString() {
            return method + " " + url + (body != null ? " " + body : "");
        }
    }
}
