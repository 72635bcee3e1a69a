/*
 * Contract each channel adapter fulfils so the rest of the SDK can run account, payment and
 * lifecycle operations without knowing the channel. Outcomes arrive through
 * IFusionBusinessCallbackWrap callbacks rather than return values, except for the identity
 * getters, showExitDialog, getOaidProxy and getMakeOrderExtParamInfo. The remaining methods mirror
 * the Activity and Application callbacks of the same names. FusionChannelBase gives most of those
 * empty defaults, but onConfigurationChanged, init, logout, exit, pay and getRealNameInfo must be
 * written by each channel.
 */
package com.zg.fusion.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.bean.submit.FusionSubmitDataInfo;
import com.zg.common.base.bean.user.ZgRealNameInfo;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.oaid.IFusionOaidProxy;
import com.zg.fusion.bean.pay.FusionPayResultInfo;
import com.zg.fusion.bean.user.FusionUserInfo;

import java.util.Map;

public interface IFusionChannel {

    void init(Activity context, IFusionBusinessCallbackWrap<Void> callback);

    /**
     * FusionChannelBase.toUserInfo uses the id directly and compares the name against the server's
     * reported channel to decide whether getChannelVersion() or a fixed version is used.
     */
    String getChannelId();

    String getChannelName();

    String getChannelVersion();

    /**
     * 登录
     *
     */
    void login(Activity context, IFusionBusinessCallbackWrap<FusionUserInfo> callback);

    /**
     * 登出
     *
     */
    void logout(Activity context, IFusionBusinessCallbackWrap<Void> callback);

    /**
     * 用户被封禁时登出
     *
     */
    void logoutOnUserBanned(IFusionBusinessCallbackWrap<Void> callback);

    void submitData(Activity context, FusionSubmitDataInfo dataInfo, String userId);

    void exit(Activity context, IFusionBusinessCallbackWrap<Void> callback);

    boolean showExitDialog();

    IFusionOaidProxy getOaidProxy();

    /**
     * Takes only the pay parameters, while pay also receives a CommonMakeOrderResult, so these
     * extra entries are produced separately from the order that pay consumes.
     */
    Map<String, String> getMakeOrderExtParamInfo(CommonPayParamInfo commonPayParamInfo);
    void onAgreementAccept(Application application);
    void pay(Activity context, CommonPayParamInfo commonPayParamInfo, CommonMakeOrderResult orderParam, IFusionBusinessCallbackWrap<FusionPayResultInfo> callback);

    void getRealNameInfo(Activity context, IFusionBusinessCallbackWrap<ZgRealNameInfo> callback);

    /**
     * The base class ignores the state string; only channels that override this react to it.
     */
    void notifyKickResult(String state);

    void onApplicationCreate(Application application);

    void onAttachBaseContext(Context base);

    void onCreate(Activity context);

    void onNewIntent(Activity context, Intent intent);

    void onConfigurationChanged(Activity context, Configuration newConfig);

    void onResume(Activity context);

    void onStart(Activity context);

    void onPause(Activity context);

    void onStop(Activity context);

    void onRestart(Activity context);

    void onDestroy(Activity context);

    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults);
}
