/*
 * Supplies new, empty FusionDisposableContainer instances, so callers can group the handles
 * returned by work and dispose them together.
 */
package com.zg.fusion.work.core;

import com.zg.fusion.work.base.IFusionWorkClient;
import com.zg.fusion.work.base.dispose.IFusionDisposableContainer;
import com.zg.fusion.work.core.dispose.FusionDisposableContainer;

/**
 * 默认的 Work 客户端
 */
public class FusionWorkClient implements IFusionWorkClient {

    @Override
    public IFusionDisposableContainer newNormalDisposeContainer() {
        return new FusionDisposableContainer();
    }
}
