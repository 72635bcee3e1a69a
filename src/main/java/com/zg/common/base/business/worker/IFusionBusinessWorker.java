/*
 * Contract for a cancellable task. Its callback setters return the worker itself, so registration
 * and work can be chained in one expression.
 */
package com.zg.common.base.business.worker;

/**
 * 业务 worker：先设置回调，再 work；dispose 后不再回调
 */
public interface IFusionBusinessWorker<T> {

    IFusionBusinessWorker<T> onSuccess(OnSuccess<T> onSuccess);

    IFusionBusinessWorker<T> onFailed(OnFailed onFailed);

    void work();

    void dispose();

    interface OnSuccess<T> {
        void onSuccess(T result);
    }

    interface OnFailed {
        void onFailed(String code, String msg);
    }
}
