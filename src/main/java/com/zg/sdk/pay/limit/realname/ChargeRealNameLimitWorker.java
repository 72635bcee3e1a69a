/*
 * Pre-payment real-name gate. It passes at once when the config asks for no page or the current
 * user is already verified. Otherwise it registers a listener under a new tag with
 * ZgLoginNotifyManager and opens the real-name page with that tag, and the page's notifications
 * decide success or failure. Each terminal callback, and disposal, unregisters the tag before
 * anything else.
 */
package com.zg.sdk.pay.limit.realname;

import android.app.Activity;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.sdk.bean.user.ZgRealNameResultInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.error.pay.ZgPayErrorList;
import com.zg.sdk.pay.IPayConstant;
import com.zg.sdk.user.ZgUserManager;
import com.zg.sdk.user.login.ZgLoginActivity;
import com.zg.sdk.user.login.ZgLoginNotifyManager;

import java.util.Objects;

/**
 * 充值前的实名检查。配置取值见 {@link IPayConstant.CHARGE_REAL_NAME_CONFIG_TYPE}:
 * NOT_SHOW 或已实名: 直接通过;
 * FORCE_SHOW: 打开强制实名页, 实名成功才通过, 关闭则充值失败;
 * NOT_FORCE: 打开可关闭的实名页, 实名成功或关闭都继续充值。
 */
public class ChargeRealNameLimitWorker extends FusionBaseDisposableBusinessWorker<Void> {
    /**
     * Static counter shared by all instances and bumped for each page opened.
     */
    private static int tagIndex = 0;

    private final Activity activity;
    private final String userId;
    private final int realNameConfig;
    /**
     * Null until a page is opened and again after release, so a second release does nothing.
     */
    private String tag;

    public ChargeRealNameLimitWorker(Activity activity, String userId, int realNameConfig) {
        this.activity = activity;
        this.userId = userId;
        this.realNameConfig = realNameConfig;
    }

    @Override
    public void workSafely() {
        boolean force = realNameConfig == IPayConstant.CHARGE_REAL_NAME_CONFIG_TYPE.FORCE_SHOW;
        // show is true only for FORCE_SHOW or NOT_FORCE; any other value skips the page.
        boolean show = force || realNameConfig == IPayConstant.CHARGE_REAL_NAME_CONFIG_TYPE.NOT_FORCE;
        if (!show || isRealName()) {
            dispatchSuccess(null);
            return;
        }
        // Counter plus current time keeps tags apart, e.g. the second page opened gets
        // zg_charge_real_name_2_ followed by the millis.
        tag = "zg_charge_real_name_" + (++tagIndex) + "_" + System.currentTimeMillis();
        // The listener is registered before the page opens, so it is already in place for any
        // notification sent under this tag.
        ZgLoginNotifyManager.getInstance().register(tag, new ZgLoginNotifyManager.IZgLoginNotifyListener() {
            @Override
            public void onEnter() {
            }

            @Override
            public void onFinish(ZgUserInfo userInfo) {
            }

            @Override
            public void onRealNameSuccess(ZgRealNameResultInfo resultInfo) {
                release();
                if (resultInfo != null) {
                    // Writes the new status and age to the user cache; a status that is not an
                    // integer is stored as 0.
                    ZgUserManager.getInstance().updateRealName(userId, parseStatus(resultInfo.getRealNameStatus()), resultInfo.getAge());
                }
                dispatchSuccess(null);
            }

            @Override
            public void onCancel() {
                release();
                // Closing the page fails with the real-name limit error when forced, and lets the
                // charge continue otherwise.
                onNotRealName(force, ZgPayErrorList.ERROR_CHARGE_REAL_NAME_LIMIT);
            }

            @Override
            public void onFailed(String code, String msg) {
                release();
                // A page failure carries the page's own code and message, under the same forced
                // rule.
                onNotRealName(force, new ErrorBean(code, msg));
            }
        });
        ZgLoginActivity.showRealName(activity, tag, userId, force);
    }

    private void onNotRealName(boolean force, ErrorBean error) {
        if (force) {
            dispatchFailed(error.getCode(), error.getMsg());
        } else {
            dispatchSuccess(null);
        }
    }

    private boolean isRealName() {
        ZgUserInfo userInfo = ZgUserManager.getInstance().getUserInfo();
        // Verified means the status string equals "1"; no user info counts as not verified.
        return userInfo != null && Objects.equals(userInfo.getRealNameStatus(), "1");
    }

    /**
     * For example, "1" gives 1, while null or "abc" throws NumberFormatException and gives 0.
     */
    private static int parseStatus(String status) {
        try {
            return Integer.parseInt(status);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void release() {
        if (tag != null) {
            ZgLoginNotifyManager.getInstance().unRegister(tag);
            tag = null;
        }
    }

    @Override
    protected void disposeOnce() {
        super.disposeOnce();
        // Disposal also unregisters the tag, so the listener is removed even if the page never
        // reported.
        release();
    }
}
