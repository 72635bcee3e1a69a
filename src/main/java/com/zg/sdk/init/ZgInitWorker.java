/*
 * Business worker that runs SDK initialization for the given Activity, passing ZgInitManager this
 * worker's dispatch callback so the init outcome becomes the worker's result.
 */
package com.zg.sdk.init;

import android.app.Activity;

import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;

/**
 * 初始化Worker
 */
public class ZgInitWorker extends FusionBaseDisposableBusinessWorker<Void> {
    private final Activity activity;

    public ZgInitWorker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void workSafely() {
        ZgInitManager.getInstance().init(activity, dispatchCallback());
    }
}
