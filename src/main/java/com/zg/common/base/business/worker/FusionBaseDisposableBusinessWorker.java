/*
 * Base for one-shot business tasks. work runs the subclass's workSafely, and the subclass reports
 * through dispatchSuccess, dispatchFailed or the wrapper returned by dispatchCallback. Two flags,
 * guarded by the instance monitor, let at most one result reach the callbacks and stop delivery
 * once the worker is disposed. Callbacks must be registered before a result is dispatched. A
 * result dispatched while the matching callback is still null still sets dispatched, so it is
 * lost.
 */
package com.zg.common.base.business.worker;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.constant.FusionErrorCode;
import com.zg.fusion.work.base.dispose.IFusionDisposable;

/**
 * 业务 worker 的基类：work 调用 workSafely（抛出的异常按失败回调），
 * 结果只回调一次，dispose 后不再回调；dispose 只执行一次 disposeOnce
 */
public abstract class FusionBaseDisposableBusinessWorker<T> implements IFusionBusinessWorker<T>, IFusionDisposable {

    private OnSuccess<T> successCallback;
    private OnFailed failedCallback;
    private volatile boolean disposed;
    private volatile boolean dispatched;

    @Override
    public IFusionBusinessWorker<T> onSuccess(OnSuccess<T> onSuccess) {
        this.successCallback = onSuccess;
        return this;
    }

    @Override
    public IFusionBusinessWorker<T> onFailed(OnFailed onFailed) {
        this.failedCallback = onFailed;
        return this;
    }

    @Override
    public void work() {
        if (disposed) {
            return;
        }
        try {
            workSafely();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            ErrorBean errorBean = FusionThrowableErrorParse.parseError(throwable);
            if (errorBean == null) {
                errorBean = FusionErrorCode.ERROR_UNKNOWN;
            }
            // Passes through the same once-only gate, so an exception thrown after a result was
            // already dispatched is only printed, never reported.
            dispatchFailed(errorBean.getCode(), errorBean.getMsg());
        }
    }

    public abstract void workSafely();

    protected void dispatchSuccess(T result) {
        OnSuccess<T> callback;
        synchronized (this) {
            if (disposed || dispatched) {
                return;
            }
            dispatched = true;
            callback = successCallback;
        }
        // Invoked outside the lock, so a callback can call dispose on this object without holding
        // its monitor. A dispose that lands between the lock and this call does not stop the
        // callback.
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * 把业务回调转交给本 worker 的 dispatchSuccess / dispatchFailed
     */
    protected IFusionBusinessCallbackWrap<T> dispatchCallback() {
        return new IFusionBusinessCallbackWrap<T>() {
            @Override
            public void onSuccess(T result) {
                dispatchSuccess(result);
            }

            @Override
            public void onFail(String code, String msg) {
                dispatchFailed(code, msg);
            }
        };
    }

    protected void dispatchFailed(String code, String msg) {
        OnFailed callback;
        synchronized (this) {
            if (disposed || dispatched) {
                return;
            }
            dispatched = true;
            callback = failedCallback;
        }
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }

    /**
     * 第一次 dispose 时调用，子类在此释放资源
     */
    protected void disposeOnce() {
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        synchronized (this) {
            if (disposed) {
                return;
            }
            // Set under the same monitor that guards dispatched, so once dispose returns, no later
            // dispatch gets past its check.
            disposed = true;
        }
        // Runs outside the lock and only for the first caller, so subclass cleanup happens once
        // even if dispose is called repeatedly.
        disposeOnce();
    }
}
