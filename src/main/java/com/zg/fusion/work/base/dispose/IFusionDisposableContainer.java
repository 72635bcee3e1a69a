package com.zg.fusion.work.base.dispose;

/**
 * 任务句柄容器：dispose 时把装入的句柄一并 dispose；已 dispose 的容器会立即 dispose 新装入的句柄
 */
public interface IFusionDisposableContainer extends IFusionDisposable {

    void add(IFusionDisposable disposable);
}
