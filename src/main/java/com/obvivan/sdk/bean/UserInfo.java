/*
 * Public, mutable pair of strings stored exactly as passed to the constructor.
 */
package com.obvivan.sdk.bean;

/**
 * 登录成功后交给游戏的用户信息：平台用户 id 和给游戏服务器校验用的 cp_token。
 */
public class UserInfo {
    public String userId;
    public String cpToken;

    public UserInfo(String userId, String cpToken) {
        this.userId = userId;
        this.cpToken = cpToken;
    }
}
