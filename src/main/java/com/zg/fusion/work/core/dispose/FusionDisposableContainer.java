/*
 * Keeps handles in a list guarded by the container's own monitor. dispose sets the flag once,
 * copies the list and disposes the copied handles outside the lock.
 */
package com.zg.fusion.work.core.dispose;

import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.dispose.IFusionDisposableContainer;

import java.util.ArrayList;
import java.util.List;

public class FusionDisposableContainer implements IFusionDisposableContainer {

    private final List<IFusionDisposable> disposables = new ArrayList<>();
    private boolean disposed;

    @Override
    public void add(IFusionDisposable disposable) {
        if (disposable == null) {
            return;
        }
        synchronized (this) {
            if (!disposed) {
                disposables.add(disposable);
                return;
            }
        }
        // Reached only after dispose has run: the late handle is disposed at once, outside the
        // lock.
        disposable.dispose();
    }

    @Override
    public void dispose() {
        List<IFusionDisposable> list;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            // Copying and then clearing means each handle is disposed once, and their dispose
            // calls run without the container's lock held.
            list = new ArrayList<>(disposables);
            disposables.clear();
        }
        for (IFusionDisposable disposable : list) {
            disposable.dispose();
        }
    }

    @Override
    public synchronized boolean isDisposed() {
        return disposed;
    }
}
