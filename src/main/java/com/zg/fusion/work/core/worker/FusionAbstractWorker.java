/*
 * Base class for the workers here: the operator methods return a new worker that holds this one as
 * its source. work builds a callback subscriber and subscribes it to the last worker. For map,
 * flatMap, onErrorReturn and reportOn, subscribeActual wraps that subscriber and subscribes the
 * wrapper to its source, so subscription travels back to the first worker and results then flow
 * forward through the wrappers.
 */
package com.zg.fusion.work.core.worker;

import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.fusion.work.base.subscriber.IFusionWorkResult;
import com.zg.fusion.work.base.subscriber.IFusionWorkSubscriber;
import com.zg.fusion.work.base.worker.IFusionFunction;
import com.zg.fusion.work.base.worker.IFusionWorkTransformer;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.fusion.work.core.FusionWorkPlugin;
import com.zg.fusion.work.core.subscriber.FusionLambdaSubscriber;

/**
 * 所有 worker 的公共实现：操作符各自包一层上游，work 时自下而上订阅
 */
public abstract class FusionAbstractWorker<T> implements IFusionWorker<T> {

    /**
     * 把订阅者接到本 worker 上并开始执行
     */
    protected abstract void subscribeActual(IFusionWorkSubscriber<? super T> subscriber);

    @Override
    public final void subscribe(IFusionWorkSubscriber<? super T> subscriber) {
        if (subscriber == null) {
            throw new NullPointerException("subscriber is null");
        }
        // Exceptions from subscribeActual are logged by FusionWorkPlugin and not rethrown, so work
        // still returns its handle.
        try {
            subscribeActual(subscriber);
        } catch (Throwable throwable) {
            // the subscriber has already received onSubscribe, the chain cannot report it any more
            FusionWorkPlugin.onError(throwable);
        }
    }

    @Override
    public <R> IFusionWorker<R> map(IFusionFunction<? super T, ? extends R> mapper) {
        return new WorkerMap<>(this, mapper);
    }

    @Override
    public <R> IFusionWorker<R> flatMap(IFusionFunction<? super T, ? extends IFusionWorker<? extends R>> mapper) {
        return new WorkerFlatMap<>(this, mapper);
    }

    @Override
    public IFusionWorker<T> onErrorReturn(IFusionFunction<? super Throwable, ? extends T> function) {
        return new WorkerOnErrorReturn<>(this, function);
    }

    @Override
    public IFusionWorker<T> workOn(IFusionSchedulers scheduler) {
        return new WorkerWorkOn<>(this, scheduler);
    }

    @Override
    public IFusionWorker<T> reportOn(IFusionSchedulers scheduler) {
        return new WorkerReportOn<>(this, scheduler);
    }

    @Override
    public <R> IFusionWorker<R> transform(IFusionWorkTransformer<T, R> transformer) {
        // No wrapper is added here: the transformer receives this worker, and whatever it returns
        // becomes the result.
        return transformer.apply(this);
    }

    @Override
    public IFusionDisposable work() {
        // Results are dropped, and errors go to FusionWorkPlugin.
        return work(t -> {
        }, FusionWorkPlugin::onError);
    }

    @Override
    public IFusionDisposable work(IFusionWorkResult<? super T> onNext, IFusionWorkResult<? super Throwable> onError) {
        // Completion is ignored, and the subscriber itself is returned as the disposable handle.
        FusionLambdaSubscriber<T> subscriber = new FusionLambdaSubscriber<>(onNext, onError, () -> {
        });
        subscribe(subscriber);
        return subscriber;
    }
}
