package com.obvivan.sdk.iface;

/**
 * 平台 SDK 的结果回调；code 100 表示登录成功。
 */
public interface ObviVanCallback<T> {
    void callback(int code, T data);
}
