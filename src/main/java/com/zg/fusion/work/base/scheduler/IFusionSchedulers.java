package com.zg.fusion.work.base.scheduler;

import com.zg.fusion.work.core.scheduler.FusionSchedulers;

/**
 * 线程调度器，workOn / reportOn 的参数
 */
public interface IFusionSchedulers {

    /**
     * 后台线程池
     */
    IFusionSchedulers io = FusionSchedulers.IO;

    /**
     * Android 主线程（main Looper）
     */
    IFusionSchedulers main = FusionSchedulers.MAIN;

    /**
     * 在该调度器的线程上执行任务
     */
    void schedule(Runnable task);
}
