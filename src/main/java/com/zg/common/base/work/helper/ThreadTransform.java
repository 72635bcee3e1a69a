/*
 * Packages a workOn/reportOn pair as a transformer so a chain can apply it with transform(), as
 * FusionSdk.submitDataWorker does.
 */
package com.zg.common.base.work.helper;

import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.fusion.work.base.worker.IFusionWorkTransformer;
import com.zg.fusion.work.base.worker.IFusionWorker;

/**
 * 上游在 io 线程执行，结果在主线程分发
 */
public class ThreadTransform<T> implements IFusionWorkTransformer<T, T> {

    @Override
    public IFusionWorker<T> apply(IFusionWorker<T> upstream) {
        return upstream.workOn(IFusionSchedulers.io).reportOn(IFusionSchedulers.main);
    }
}
