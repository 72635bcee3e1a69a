/*
 * Token value fixed in the constructor; only the access token is readable, while the type and
 * expiry are stored.
 */
package com.obvivan.sdk.bean;

/**
 * 账号服务器签发的访问令牌；expiredAt 为服务器给出的过期时间戳（秒）。
 */
public class LoginToken {
    private String accessToken;
    private String tokenType;
    private long expiredAt;

    public LoginToken(String accessToken, String tokenType, long expiredAt) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiredAt = expiredAt;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
