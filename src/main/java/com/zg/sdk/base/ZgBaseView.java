/*
 * Loading-indicator and toast calls that a page offers, with loading available plain or with a
 * message.
 */
package com.zg.sdk.base;

/**
 * 页面的基础能力: 加载弹窗和提示
 */
public interface ZgBaseView {

    void showLoading();

    void showLoading(String msg);

    void dismissLoading();

    void showToast(String msg);
}
