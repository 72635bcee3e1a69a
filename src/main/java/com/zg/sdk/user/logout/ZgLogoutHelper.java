/*
 * Completes each logout request at once by passing null to the callback's onSuccess; with a null
 * callback the call does nothing.
 */
package com.zg.sdk.user.logout;

import android.app.Activity;

import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;

/**
 * 注销帮助类: 账号注销只在本地进行, 服务端没有注销接口, 所以这里直接回调成功,
 * 本地清理由 ZgUserManager 在成功回调中完成
 */
public class ZgLogoutHelper {

    public void work(Activity activity, IFusionBusinessCallbackWrap<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
