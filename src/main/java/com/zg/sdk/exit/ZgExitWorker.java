package com.zg.sdk.exit;

import android.app.Activity;

import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;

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
        ZgExitManager.getInstance().exit(activity, new IFusionBusinessCallbackWrap<Void>() {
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
