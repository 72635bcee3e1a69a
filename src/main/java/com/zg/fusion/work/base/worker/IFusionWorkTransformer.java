package com.zg.fusion.work.base.worker;

/**
 * 把一个 worker 整体变换成另一个 worker，见 {@link IFusionWorker#transform}
 */
public interface IFusionWorkTransformer<T, R> {

    IFusionWorker<R> apply(IFusionWorker<T> upstream);
}
