/*
 * Base guide that stops work from starting once disposed, by checking the flag in a final
 * guideWork before calling guideWorkActual.
 */
package com.zg.common.base.work;

import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.source.IFusionWorkDispatcher;
import com.zg.fusion.work.base.source.IFusionWorkGuide;

/**
 * 可被下游 dispose 的任务内容：子类在 guideWorkActual 里开启工作，并覆写 dispose 释放自己持有的资源
 */
public abstract class FusionDisposedWorkGuide<T> implements IFusionWorkGuide<T>, IFusionDisposable {

    private volatile boolean disposed;

    @Override
    public final void guideWork(IFusionWorkDispatcher<? super T> dispatcher) throws Throwable {
        // The flag is checked once, before starting; disposal during guideWorkActual doesn't stop
        // it, so long work must poll isDisposed itself.
        if (disposed) {
            return;
        }
        guideWorkActual(dispatcher);
    }

    protected abstract void guideWorkActual(IFusionWorkDispatcher<? super T> dispatcher) throws Throwable;

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        // An override that skips super.dispose() leaves the flag false, so guideWork and
        // isDisposed never see the disposal.
        disposed = true;
    }
}
