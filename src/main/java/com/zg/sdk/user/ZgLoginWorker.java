/*
 * Login worker: asks ZgUserManager to log in from the given Activity, and the user info arrives
 * through this worker's dispatch callback.
 */
package com.zg.sdk.user;

import android.app.Activity;

import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.sdk.bean.user.ZgUserInfo;

/**
 * 登录Worker
 */
public class ZgLoginWorker extends FusionBaseDisposableBusinessWorker<ZgUserInfo> {
    private final Activity activity;

    public ZgLoginWorker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void workSafely() {
        ZgUserManager.getInstance().login(activity, dispatchCallback());
    }
}
