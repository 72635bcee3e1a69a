package com.zg.fusion.work.base.source;

/**
 * 任务的具体内容，每次 work 时执行一次；抛出的异常交给下游的 error
 */
public interface IFusionWorkGuide<T> {

    void guideWork(IFusionWorkDispatcher<? super T> dispatcher) throws Throwable;
}
