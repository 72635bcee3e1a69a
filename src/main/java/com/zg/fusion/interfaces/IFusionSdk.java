/*
 * Declares the contract a channel SDK adapter fulfils, on top of the lifecycle and listener-setter
 * interfaces it extends. Each long-running step (init, login, data submission, pay, logout, exit,
 * real-name lookup) is an IFusionBusinessWorker typed by its result and bound to an Activity.
 * Channel id, name and version are plain getters, and submitData takes the same inputs as
 * submitDataWorker but returns no worker.
 */
package com.zg.fusion.interfaces;

import android.app.Activity;

import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.bean.submit.FusionSubmitDataInfo;
import com.zg.common.base.bean.user.ZgRealNameInfo;
import com.zg.common.base.business.worker.IFusionBusinessWorker;
import com.zg.fusion.bean.pay.FusionPayResultInfo;
import com.zg.fusion.bean.user.FusionUserInfo;

public interface IFusionSdk extends IFusionActivityLifecycle, IFusionApplicationLifecycle, IFusionListenerSetter {

    IFusionBusinessWorker<Void> initWorker(Activity activity);

    IFusionBusinessWorker<FusionUserInfo> loginWorker(Activity activity);

    String getChannelId();

    String getChannelName();

    String getChannelVersion();

    IFusionBusinessWorker<Void> submitDataWorker(Activity activity, FusionSubmitDataInfo submitDataInfo, String userId);

    void submitData(Activity activity, FusionSubmitDataInfo submitDataInfo, String userId);

    IFusionBusinessWorker<FusionPayResultInfo> payWorker(Activity activity, CommonPayParamInfo payParamInfo);

    boolean showExitDialog();

    IFusionBusinessWorker<Void> logoutWorker(Activity activity);

    IFusionBusinessWorker<Void> exitWorker(Activity activity);

    IFusionBusinessWorker<ZgRealNameInfo> realNameInfoWorker(Activity activity);

    void notifyKickResult(String result);

}
