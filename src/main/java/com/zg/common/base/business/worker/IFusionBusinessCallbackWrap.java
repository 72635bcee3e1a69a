/*
 * Callback pair a business task uses to report either one success value or an error code and
 * message.
 */
package com.zg.common.base.business.worker;

/**
 * 业务结果回调
 */
public interface IFusionBusinessCallbackWrap<T> {

    void onSuccess(T result);

    void onFail(String code, String msg);
}
