/*
 * Auth init result: data on success, code and message on failure.
 */
package com.zg.sdk.jg.auth;

/**
 * 极光认证初始化结果回调
 */
public interface IJgAuthInitCallback<T> {

    void onSuccess(T data);

    void onFail(String code, String msg);
}
