/*
 * Skeleton for channel adapters: a subclass supplies loginChannel, and login chains it to server
 * verification and to building a FusionUserInfo. Control runs loginChannel, then
 * verifyChannelLoginInfo (FusionUserManager by default), then onChannelVerifySuccess and
 * toUserInfo, then the listener, each step answering asynchronously through
 * IFusionBusinessCallbackWrap. A channel-side failure is passed on unchanged, while a verification
 * failure first calls logout and only then reports. Lifecycle and hook methods are empty defaults
 * for subclasses to override, while init, logout, pay and the other unimplemented interface
 * methods are left to each channel.
 */
package com.zg.fusion.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zg.common.base.bean.submit.FusionSubmitDataInfo;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.oaid.IFusionOaidProxy;
import com.zg.fusion.bean.user.FusionLoginVerifyResult;
import com.zg.fusion.bean.user.FusionUserInfo;
import com.zg.fusion.init.FusionUrlsManager;
import com.zg.fusion.oaid.FusionDefaultOaidProxy;
import com.zg.fusion.user.FusionUserManager;

import java.util.Map;
import java.util.Objects;

public abstract class FusionChannelBase implements IFusionChannel {

    @Override
    public void login(Activity context, IFusionBusinessCallbackWrap<FusionUserInfo> listener) {
        // The channel's raw login map is captured and reused at every later step: for
        // verification, for onChannelVerifySuccess and for the age value in toUserInfo.
        loginChannel(context, new IFusionBusinessCallbackWrap<Map<String, String>>() {

            @Override
            public void onSuccess(final Map<String, String> channelLoginInfo) {
                verifyChannelLoginInfo(channelLoginInfo, new IFusionBusinessCallbackWrap<FusionLoginVerifyResult>() {

                    @Override
                    public void onSuccess(FusionLoginVerifyResult verifyInfo) {
                        Map<String, String> channelExInfo = onChannelVerifySuccess(channelLoginInfo, verifyInfo);
                        listener.onSuccess(toUserInfo(channelLoginInfo, verifyInfo, channelExInfo));
                    }

                    @Override
                    public void onFail(final String code, final String msg) {
                        // verification failed: log out of the channel before reporting the error
                        logout(context, new IFusionBusinessCallbackWrap<Void>() {

                            @Override
                            public void onSuccess(Void s) {
                                // Reports the verification failure's code and msg from the
                                // enclosing onFail, not logout's result.
                                listener.onFail(code, msg);
                            }

                            // A failed logout also reports the verification failure's code and
                            // msg, not logout's own.
                            @Override
                            public void onFail(String logoutCode, String logoutMsg) {
                                listener.onFail(code, msg);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(String code, String msg) {
                listener.onFail(code, msg);
            }
        });
    }

    /**
     * Override point for channels that verify in another way; the default hands the channel map
     * unchanged to FusionUserManager.
     */
    protected void verifyChannelLoginInfo(Map<String, String> channelUserInfo, IFusionBusinessCallbackWrap<FusionLoginVerifyResult> callback) {
        FusionUserManager.getInstance().verifyChannelLoginInfo(channelUserInfo, callback);
    }

    /**
     * Runs after verification succeeds and before the FusionUserInfo is built; its return value
     * becomes channelExInfo, which is null unless a subclass overrides this.
     */
    protected Map<String, String> onChannelVerifySuccess(Map<String, String> channelUserInfo, FusionLoginVerifyResult verifyResult) {
        return null;
    }

    /**
     * Builds the user info mostly from the verification result; channelId always comes from this
     * channel, while the version depends on which channel name the server reports.
     */
    private FusionUserInfo toUserInfo(Map<String, String> channelUserInfo, FusionLoginVerifyResult verifyResult, Map<String, String> channelExInfo) {
        String newSign = verifyResult.getNew_sign();
        String userId = verifyResult.getUser_id();
        String channelId = getChannelId();
        String channelName = verifyResult.getF_channel();
        // With no f_channel from the server, this channel's own name is used, which makes the
        // following comparison equal and keeps getChannelVersion().
        if (TextUtils.isEmpty(channelName)) {
            channelName = getChannelName();
        }
        String channelVer = getChannelVersion();
        // a login through another channel reports a fixed version
        if (!Objects.equals(channelName, getChannelName())) {
            channelVer = "1.0";
        }
        String timestamp = verifyResult.getTimestamp();
        String guid = verifyResult.getGuid();
        String cpExt = verifyResult.getCp_ext();
        String age = channelUserInfo.get("age");
        // Example: a channel map with no "age" entry, or an empty one, gives age "0".
        if (TextUtils.isEmpty(age)) age = "0";
        return new FusionUserInfo(userId, newSign, timestamp, cpExt, guid, channelId, channelVer, "", age, channelExInfo);
    }

    /**
     * Empty by default, so channels that don't override it ignore submitted data.
     */
    @Override
    public void submitData(Activity context, FusionSubmitDataInfo dataInfo, String userId) {

    }

    @Override
    public boolean showExitDialog() {
        return false;
    }

    @Override
    public IFusionOaidProxy getOaidProxy() {
        // Builds a new default proxy on every call; channels override this to supply their own.
        return new FusionDefaultOaidProxy();
    }

    @Override
    public void notifyKickResult(String state) {

    }

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onAttachBaseContext(Context context) {

    }

    @Override
    public void onCreate(Activity context) {

    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {

    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onRestart(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {

    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {

    }

    protected String getBaseNotifyUrl() {
        // Looked up through FusionUrlsManager on every call rather than cached here.
        return FusionUrlsManager.getInstance().getBaseUrl(3);
    }

    /**
     * The one abstract step: each success or failure callback leads straight to one listener call,
     * so calling back twice reports twice. An "age" entry in the success map, if present, feeds
     * FusionUserInfo.
     */
    protected abstract void loginChannel(Activity activity, IFusionBusinessCallbackWrap<Map<String, String>> callback);
}
