/*
 * Defines a chainable task: each operator wraps the worker and returns a new one, and nothing runs
 * until work or subscribe is called. work takes plain callbacks and returns an IFusionDisposable
 * to stop delivery. subscribe hands the signals to a full IFusionWorkSubscriber, which is how
 * operators connect to one another.
 */
package com.zg.fusion.work.base.worker;

import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.fusion.work.base.subscriber.IFusionWorkResult;
import com.zg.fusion.work.base.subscriber.IFusionWorkSubscriber;

/**
 * 一个冷任务：每次 work 都从头执行一次任务链
 */
public interface IFusionWorker<T> {

    /**
     * 结果转换；函数抛出的异常结束任务链并交给错误回调
     */
    <R> IFusionWorker<R> map(IFusionFunction<? super T, ? extends R> mapper);

    /**
     * 用结果开启下一个 worker，下一个 worker 的结果向下游分发
     */
    <R> IFusionWorker<R> flatMap(IFusionFunction<? super T, ? extends IFusionWorker<? extends R>> mapper);

    /**
     * 出错时用函数的返回值代替错误（分发该值后结束）；函数抛出的异常继续向下游
     */
    IFusionWorker<T> onErrorReturn(IFusionFunction<? super Throwable, ? extends T> function);

    /**
     * 在该调度器上开始执行上游任务
     */
    IFusionWorker<T> workOn(IFusionSchedulers scheduler);

    /**
     * 在该调度器上向下游分发结果
     */
    IFusionWorker<T> reportOn(IFusionSchedulers scheduler);

    <R> IFusionWorker<R> transform(IFusionWorkTransformer<T, R> transformer);

    /**
     * 执行任务，忽略结果；错误交给 FusionWorkPlugin
     */
    IFusionDisposable work();

    /**
     * Form with a result callback and an error callback only; there is no completion callback in
     * this form.
     */
    IFusionDisposable work(IFusionWorkResult<? super T> onNext, IFusionWorkResult<? super Throwable> onError);

    /**
     * 以订阅者执行任务（供操作符使用）
     */
    void subscribe(IFusionWorkSubscriber<? super T> subscriber);
}
