package com.zg.sdk.user;

import android.app.Activity;

import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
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
        ZgUserManager.getInstance().login(activity, new IFusionBusinessCallbackWrap<ZgUserInfo>() {
            @Override
            public void onSuccess(ZgUserInfo data) {
                dispatchSuccess(data);
            }

            @Override
            public void onFail(String code, String msg) {
                dispatchFailed(code, msg);
            }
        });
    }
}
