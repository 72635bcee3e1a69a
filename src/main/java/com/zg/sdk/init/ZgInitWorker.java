package com.zg.sdk.init;

import android.app.Activity;

import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;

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
        ZgInitManager.getInstance().init(activity, new IFusionBusinessCallbackWrap<Void>() {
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
