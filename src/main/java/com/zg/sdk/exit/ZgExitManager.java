/*
 * Reports exit as done by calling the callback's onSuccess with null; the activity is never used
 * and nothing is closed.
 */
package com.zg.sdk.exit;

import android.app.Activity;

import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;

/**
 * 退出管理类
 */
public class ZgExitManager {

    public void exit(Activity activity, IFusionBusinessCallbackWrap<Void> callback) {
        // 这里仅调用回调表示退出成功
        if (callback != null) {
            // With a null callback the call does nothing at all.
            callback.onSuccess(null);
        }
    }

    public static ZgExitManager getInstance() {
        return ZgExitManager.Holder.instance;
    }

    private ZgExitManager() {}

    private static final class Holder {
        private static final ZgExitManager instance = new ZgExitManager();
    }
}
