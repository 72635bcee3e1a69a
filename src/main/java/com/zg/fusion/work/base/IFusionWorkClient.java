package com.zg.fusion.work.base;

import com.zg.fusion.work.base.dispose.IFusionDisposableContainer;

/**
 * Work框架的实现客户端
 */
public interface IFusionWorkClient {

    /**
     * @return 一个新的、空的任务句柄容器
     */
    IFusionDisposableContainer newNormalDisposeContainer();
}
