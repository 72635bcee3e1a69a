/*
 * Merges overlapping requests into one run: callers register under a lock, only the caller that
 * finds no run in progress executes workActual, and the subclass ends the run with
 * dispatchWorkSuccess or dispatchWorkFail, which record the outcome and deliver it to every
 * callback gathered so far.
 */
package com.zg.common.base.work.business;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.constant.FusionErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次只进行一个的工作：进行中再次 work 只登记回调，结果一并分发给所有登记的回调；
 * 最近一次的结果记在 {@link WorkState} 里，reset 清空
 *
 * @param <P> 工作参数
 * @param <R> 工作结果
 */
public abstract class BaseWorkHelper<P, R> {

    private final Object lock = new Object();
    private final List<IFusionBusinessCallbackWrap<R>> callbacks = new ArrayList<>();
    private WorkState<R> workState = new WorkState<>();

    public void work(P param, IFusionBusinessCallbackWrap<R> callback) {
        synchronized (lock) {
            if (callback != null) {
                callbacks.add(callback);
            }
            // A caller arriving mid-run only queues its callback: if A starts work and B calls
            // before it ends, both A and B receive the one result.
            if (workState.workInProgress) {
                return;
            }
            workState.workInProgress = true;
        }
        try {
            // Runs outside the lock; until a dispatch method is called the run stays in progress
            // and later callers keep queueing.
            workActual(param);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Only exceptions thrown synchronously by workActual end up here.
            dispatchWorkFail(FusionErrorCode.ERROR_UNKNOWN);
        }
    }

    protected abstract void workActual(P param);

    protected void dispatchWorkSuccess(R result) {
        List<IFusionBusinessCallbackWrap<R>> list;
        synchronized (lock) {
            workState.workResult = result;
            workState.workSuccess = true;
            workState.workInProgress = false;
            list = takeCallbacks();
        }
        // Callbacks run outside the lock, so one can call work again without deadlock; that call
        // starts a fresh run.
        for (IFusionBusinessCallbackWrap<R> callback : list) {
            callback.onSuccess(result);
        }
    }

    protected void dispatchWorkFail(ErrorBean errorBean) {
        if (errorBean == null) {
            errorBean = FusionErrorCode.ERROR_UNKNOWN;
        }
        List<IFusionBusinessCallbackWrap<R>> list;
        synchronized (lock) {
            workState.workResult = null;
            workState.workSuccess = false;
            workState.workInProgress = false;
            list = takeCallbacks();
        }
        for (IFusionBusinessCallbackWrap<R> callback : list) {
            callback.onFail(errorBean.getCode(), errorBean.getMsg());
        }
    }

    private List<IFusionBusinessCallbackWrap<R>> takeCallbacks() {
        // Copy then clear: callbacks registered while this batch is delivered wait for the next
        // run.
        List<IFusionBusinessCallbackWrap<R>> list = new ArrayList<>(callbacks);
        callbacks.clear();
        return list;
    }

    public WorkState<R> getWorkState() {
        // Returns the live state object, not a copy; its fields change as runs start and end.
        return workState;
    }

    /**
     * 清空状态和登记的回调（进行中的工作的结果仍会记入新的状态）
     */
    public void reset() {
        synchronized (lock) {
            workState = new WorkState<>();
            callbacks.clear();
        }
    }
}
