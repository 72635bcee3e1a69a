/*
 * Login work: each run makes a new tag, registers a listener for it with ZgLoginNotifyManager,
 * then starts ZgLoginActivity with that tag. Finish reports the user info as success, cancel
 * reports ERROR_LOGIN_CANCEL, and failure wraps the page's code and message; each of those
 * unregisters the tag before dispatching.
 */
package com.zg.sdk.user.login;

import android.app.Activity;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.work.business.BaseWorkHelper;
import com.zg.sdk.bean.user.ZgRealNameResultInfo;
import com.zg.sdk.bean.user.ZgUserInfo;

/**
 * 登录工作: 以一个 tag 启动 ZgLoginActivity, 把登录页按该 tag 发出的通知转成工作结果.
 */
public class ZgLoginHelper extends BaseWorkHelper<Activity, ZgUserInfo> {

    /**
     * 用户关闭登录页 (返回键 / 关闭按钮)
     */
    public static final ErrorBean ERROR_LOGIN_CANCEL = new ErrorBean("ZG_USER_LOGIN_CANCEL", "用户取消登录");

    /**
     * Static counter shared by all runs; together with the current time it keeps tags distinct.
     */
    private static int tagIndex = 0;

    @Override
    protected void workActual(Activity activity) {
        final String tag = "zg_login_" + (++tagIndex) + "_" + System.currentTimeMillis();
        // Registered before the activity starts, so the listener is in place for the page's first
        // notification.
        ZgLoginNotifyManager.getInstance().register(tag, new ZgLoginNotifyManager.IZgLoginNotifyListener() {
            @Override
            public void onEnter() {
            }

            @Override
            public void onFinish(ZgUserInfo userInfo) {
                ZgLoginNotifyManager.getInstance().unRegister(tag);
                dispatchWorkSuccess(userInfo);
            }

            @Override
            public void onRealNameSuccess(ZgRealNameResultInfo resultInfo) {
                // 登录入口不会打开站外实名页, 无需处理
            }

            @Override
            public void onCancel() {
                ZgLoginNotifyManager.getInstance().unRegister(tag);
                dispatchWorkFail(ERROR_LOGIN_CANCEL);
            }

            @Override
            public void onFailed(String code, String msg) {
                ZgLoginNotifyManager.getInstance().unRegister(tag);
                dispatchWorkFail(new ErrorBean(code, msg));
            }
        });
        ZgLoginActivity.start(activity, tag);
    }
}
