/*
 * Logout worker: runs ZgUserManager's logout for the given Activity, and this worker's dispatch
 * callback receives the outcome.
 */
package com.zg.sdk.user;

import android.app.Activity;

import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;

/**
 * 注销Worker
 */
public class ZgLogoutWorker extends FusionBaseDisposableBusinessWorker<Void> {
    private final Activity activity;

    public ZgLogoutWorker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void workSafely() {
        ZgUserManager.getInstance().logout(activity, dispatchCallback());
    }
}
