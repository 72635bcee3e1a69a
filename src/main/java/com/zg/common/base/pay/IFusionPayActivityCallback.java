/*
 * Listener for pay-page events; each call carries the page URL that was opened.
 */
package com.zg.common.base.pay;

public interface IFusionPayActivityCallback {

    void onEnter(String payUrl);
    void onFinish(String payUrl);
    void onCancel(String payUrl);
    void onPayFailed(String payUrl, String code, String msg);

}
