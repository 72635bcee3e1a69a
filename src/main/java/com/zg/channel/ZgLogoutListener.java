/*
 * Turns SDK logout events into FusionUserManager channel-logout calls, mapping each one to an
 * EFusionGlobalLogoutReason.
 */
package com.zg.channel;

import com.zg.fusion.constant.EFusionGlobalLogoutReason;
import com.zg.fusion.user.FusionUserManager;
import com.zg.sdk.user.logout.EZgLogoutReason;
import com.zg.sdk.user.logout.IZgLogoutListener;

/**
 * 注销监听
 */
class ZgLogoutListener implements IZgLogoutListener {

    @Override
    public void onUserLogout(EZgLogoutReason reason) {
        // The SDK's own reason is not passed on. Every user logout is reported as USER_LOGOUT with
        // an empty code and a fixed note.
        FusionUserManager.getInstance().onChannelLogout(EFusionGlobalLogoutReason.USER_LOGOUT, "", "主动退出");
    }

    @Override
    public void onUserAntiAddictionLimit(String code, String msg) {
        FusionUserManager.getInstance().onChannelLogout(EFusionGlobalLogoutReason.ANTI_ADDICTION_LIMIT, code, msg);
    }
}
