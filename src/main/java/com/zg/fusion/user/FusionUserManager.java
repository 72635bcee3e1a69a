/*
 * Holds the fusion user. login makes sure init has succeeded (waiting for a running init, or
 * starting it again), then runs the channel's login, whose channel login map comes back here to be
 * verified by the fusion server. logout runs the channel's logout and forgets the user. A logout
 * started by the channel itself is relayed to the host's global logout listener; the user switch
 * listener is kept, but nothing here calls it.
 */
package com.zg.fusion.user;

import android.app.Activity;
import android.text.TextUtils;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.constant.FusionErrorCode;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.common.base.work.helper.ThreadTransform;
import com.zg.fusion.bean.user.FusionLoginVerifyResult;
import com.zg.fusion.bean.user.FusionUserInfo;
import com.zg.fusion.channel.FusionChannelManager;
import com.zg.fusion.channel.IFusionChannel;
import com.zg.fusion.constant.EFusionGlobalLogoutReason;
import com.zg.fusion.error.user.FusionUserErrorList;
import com.zg.fusion.http.api.FusionWorkApi;
import com.zg.fusion.init.FusionInitializer;
import com.zg.fusion.interfaces.global.IFusionGlobalLogoutListener;
import com.zg.fusion.interfaces.global.IFusionUserSwitchListener;

import java.util.Map;

public class FusionUserManager {

    private static final String TAG = "FusionUserManager";

    /**
     * Volatile, because it is written from channel and network callbacks and read by getUserId
     * from any thread.
     */
    private volatile FusionUserInfo userInfo;
    /**
     * True from the start of login until init or the channel login reports back; logout is refused
     * while it is set.
     */
    private volatile boolean loginInProgress = false;
    private IFusionGlobalLogoutListener globalLogoutListener;
    /**
     * Only stored; no method here reads it.
     */
    private IFusionUserSwitchListener userSwitchListener;

    private FusionUserManager() {
    }

    private static final class Holder {
        private static final FusionUserManager instance = new FusionUserManager();
    }

    public static FusionUserManager getInstance() {
        return Holder.instance;
    }

    /**
     * 登录 : 初始化成功后调用渠道登录
     */
    public void login(final Activity activity, final IFusionBusinessCallbackWrap<FusionUserInfo> callback) {
        // The channel is read once when login starts and is used for the whole flow.
        final IFusionChannel channel = FusionChannelManager.getInstance().getChannel();
        // Set before init starts, so a logout called while init is still running is also refused.
        loginInProgress = true;
        // The channel login runs only after init succeeds; an init failure goes straight to the
        // caller with init's own code and message.
        FusionInitializer.getInstance().startInit(activity, channel, new IFusionBusinessCallbackWrap<Void>() {
            @Override
            public void onSuccess(Void result) {
                channel.login(activity, new IFusionBusinessCallbackWrap<FusionUserInfo>() {
                    @Override
                    public void onSuccess(FusionUserInfo info) {
                        // The flag is cleared before the result is checked, so the null-info
                        // failure below also releases it.
                        loginInProgress = false;
                        // A success carrying no user info is turned into a failure, so callers
                        // never get a null user.
                        if (info == null) {
                            fail(callback, FusionUserErrorList.ERROR_EMPTY_CHANNEL_LOGIN_INFO);
                            return;
                        }
                        // The user is stored before the caller is told, so getUserId already
                        // returns the new id inside onSuccess.
                        userInfo = info;
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        loginInProgress = false;
                        callback.onFail(code, msg);
                    }
                });
            }

            @Override
            public void onFail(String code, String msg) {
                loginInProgress = false;
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 向服务端验证渠道登录信息
     */
    public void verifyChannelLoginInfo(Map<String, String> channelLoginInfo, final IFusionBusinessCallbackWrap<FusionLoginVerifyResult> callback) {
        // A null or empty map fails at once, and no request is sent.
        if (channelLoginInfo == null || channelLoginInfo.isEmpty()) {
            fail(callback, FusionUserErrorList.ERROR_VERIFY_CHANNEL_INFO_EMPTY);
            return;
        }
        IFusionChannel channel = FusionChannelManager.getInstance().getChannel();
        // The channel's login map is sent together with the current channel's name and version.
        FusionWorkApi.getFusionLoginVerifyWork(channel.getChannelName(), channel.getChannelVersion(), channelLoginInfo)
                .transform(new ThreadTransform<>())
                .work(response -> {
                    // Checked in order: a null reply and then a reply that is not a success both
                    // fail, the second mapped from the server's code and message.
                    if (response == null) {
                        fail(callback, FusionUserErrorList.ERROR_CHANNEL_VERIFY_FAILED);
                    } else if (!response.isSuccess()) {
                        // banned ip / device / user codes become USER_1000x
                        fail(callback, FusionUserErrorList.parseUserBanned(response.getCode(), response.getMsg()));
                    } else if (response.getData() == null || TextUtils.isEmpty(response.getData().getUser_id())) {
                        // Even a success reply fails when it has no data or an empty user_id, so
                        // onSuccess always gets a user id.
                        fail(callback, FusionUserErrorList.ERROR_CHANNEL_VERIFY_FAILED);
                    } else {
                        callback.onSuccess(response.getData());
                    }
                }, throwable -> fail(callback, FusionThrowableErrorParse.parseError(throwable)));
    }

    /**
     * 登出 : 调用渠道登出, 成功后清除当前用户
     */
    public void logout(Activity activity, final IFusionBusinessCallbackWrap<Void> callback) {
        // Checked in order: a login still in progress, then no logged-in user; either one fails at
        // once without calling the channel.
        if (loginInProgress) {
            fail(callback, FusionUserErrorList.ERROR_LOGOUT_WHEN_LOGIN_IN_PROGRESS);
            return;
        }
        if (userInfo == null) {
            fail(callback, FusionUserErrorList.ERROR_LOGOUT_WITH_NULL_USER);
            return;
        }
        FusionChannelManager.getInstance().getChannel().logout(activity, new IFusionBusinessCallbackWrap<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The user is cleared only when the channel logout succeeds; on failure the
                // current user stays as it was.
                userInfo = null;
                callback.onSuccess(null);
            }

            @Override
            public void onFail(String code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 渠道侧登出 (用户在渠道界面退出, 防沉迷限制...) : 清除当前用户并通知全局登出监听
     */
    public void onChannelLogout(EFusionGlobalLogoutReason reason, String code, String note) {
        FusionLog.d(TAG, "on channel logout reason : " + reason + " code : " + code + " note : " + note);
        // The user is cleared before the listener runs, so getUserId already returns "" inside it,
        // and it is cleared even when no listener is set.
        userInfo = null;
        // Read into a local once, so the null check and the call use the same listener.
        IFusionGlobalLogoutListener listener = globalLogoutListener;
        if (listener != null) {
            listener.onGlobalLogout(reason, code, note);
        }
    }

    /**
     * 当前用户id, 未登录时为 ""
     */
    public String getUserId() {
        FusionUserInfo info = userInfo;
        return info != null ? info.getUserId() : "";
    }

    public void setGlobalLogoutListener(IFusionGlobalLogoutListener listener) {
        this.globalLogoutListener = listener;
    }

    public void setUserSwitchListener(IFusionUserSwitchListener listener) {
        this.userSwitchListener = listener;
    }

    /**
     * Shared failure path: a null ErrorBean becomes the generic unknown error; the callback itself
     * must not be null.
     */
    private static void fail(IFusionBusinessCallbackWrap<?> callback, ErrorBean errorBean) {
        if (errorBean == null) {
            errorBean = FusionErrorCode.ERROR_UNKNOWN;
        }
        callback.onFail(errorBean.getCode(), errorBean.getMsg());
    }
}
