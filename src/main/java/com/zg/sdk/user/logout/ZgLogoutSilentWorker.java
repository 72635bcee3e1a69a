package com.zg.sdk.user.logout;

import android.app.Activity;

import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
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
        ZgUserManager.getInstance().logoutSilent(activity, new IFusionBusinessCallbackWrap<Void>() {
            @Override
            public void onSuccess(Void data) {
                dispatchSuccess(data);
            }

            @Override
            public void onFail(String code, String msg) {
                dispatchFailed(code, msg);
            }
        });
    }
}
