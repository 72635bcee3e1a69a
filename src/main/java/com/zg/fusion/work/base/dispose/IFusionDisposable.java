/*
 * Cancel handle returned by work; containers dispose several at once.
 */
package com.zg.fusion.work.base.dispose;

/**
 * 可取消的任务句柄：dispose 之后不再向回调投递任何结果
 */
public interface IFusionDisposable {

    void dispose();

    boolean isDisposed();
}
