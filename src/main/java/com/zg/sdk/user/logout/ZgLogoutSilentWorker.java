/*
 * A one-off business worker that, when run, asks the ZgUserManager singleton for a silent logout
 * with the stored activity and hands over its dispatch callback, so the outcome reaches this
 * worker's listeners.
 */
package com.zg.sdk.user.logout;

import android.app.Activity;

import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.sdk.user.ZgUserManager;

/**
 * 静默注销Worker, activity 可以为空
 */
public class ZgLogoutSilentWorker extends FusionBaseDisposableBusinessWorker<Void> {
    private final Activity activity;

    public ZgLogoutSilentWorker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void workSafely() {
        ZgUserManager.getInstance().logoutSilent(activity, dispatchCallback());
    }
}
