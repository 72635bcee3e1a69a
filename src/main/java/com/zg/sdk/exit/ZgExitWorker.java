/*
 * workSafely passes the stored activity and this worker's dispatchCallback() to
 * ZgExitManager.exit, tying the exit flow to the worker's callback.
 */
package com.zg.sdk.exit;

import android.app.Activity;

import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;

/**
 * 退出游戏Worker
 */
public class ZgExitWorker extends FusionBaseDisposableBusinessWorker<Void> {
    private final Activity activity;

    public ZgExitWorker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void workSafely() {
        ZgExitManager.getInstance().exit(activity, dispatchCallback());
    }
}
