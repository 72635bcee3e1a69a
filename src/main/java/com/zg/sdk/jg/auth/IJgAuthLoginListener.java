/*
 * One-tap login outcomes: token and operator, an int failure code, cancel, or an event.
 */
package com.zg.sdk.jg.auth;

/**
 * 一键登录结果监听
 */
public interface IJgAuthLoginListener {

    void onSuccess(String token, String operator);

    void onFail(int code);

    void onCancel();

    void onEvent(int cmd, String msg);
}
