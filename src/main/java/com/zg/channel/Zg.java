/*
 * Adapts the zg SDK to the fusion channel interface. The fusion layer calls the lifecycle and
 * business overrides, which forward to the ZgSdkImpl singleton, and several of them also report to
 * ZgMonitorManager. onApplicationCreate hands the SDK the shared network and work clients, a
 * logout listener, the order-check and pay-URL worker factories and the extra params. Each
 * business call builds an SDK worker, attaches callback::onSuccess and callback::onFail, and
 * starts it with work(). Results reach the fusion layer only through those callbacks.
 */
package com.zg.channel;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.bean.submit.FusionSubmitDataInfo;
import com.zg.common.base.bean.user.ZgRealNameInfo;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.http.api.CommonWorkApi;
import com.zg.common.base.oaid.FusionOaidManager;
import com.zg.common.base.utils.initable.FusionManifestUtil;
import com.zg.common.base.work.FusionWork;
import com.zg.fusion.bean.pay.FusionPayResultInfo;
import com.zg.fusion.channel.FusionChannelBase;
import com.zg.fusion.http.api.FusionWorkApi;
import com.zg.fusion.pay.FusionPayManager;
import com.zg.sdk.ZgSdkImpl;
import com.zg.sdk.bean.pay.ZgPayResultInfo;
import com.zg.sdk.ex.params.ZgExParamsManager;
import com.zg.sdk.user.ZgUserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * zg 渠道: 把融合层的渠道调用交给 zg SDK ({@link ZgSdkImpl})
 */
public class Zg extends FusionChannelBase {

    /**
     * Channel id and name are both "zg"; the name also tags the worker factories and monitor
     * reports below.
     */
    private static final String CHANNEL_NAME = "zg";
    private static final String CHANNEL_ID = "zg";
    /**
     * zg 渠道支付的通知地址, 相对融合服务的通知根地址
     */
    private static final String NOTIFY_FILE = "zhengu_notify.php";

    /**
     * Looks up the singleton on every call instead of keeping it in a field.
     */
    private ZgSdkImpl sdk() {
        return ZgSdkImpl.getInstance();
    }

    @Override
    public String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public String getChannelVersion() {
        return sdk().getChannelVersion();
    }

    //region 生命周期

    @Override
    public void onApplicationCreate(Application application) {
        sdk().onApplicationCreate(application, CommonWorkApi.getNetClient(), FusionWork.getInstance().getWorkClient());
        sdk().setLogoutListener(new ZgLogoutListener());
        // The SDK asks this factory for an order-state check worker, which the fusion API builds
        // tagged with this channel's name and version.
        sdk().setCheckOrderWorkerMapper(params -> FusionWorkApi.getCheckOrderStateWorker(getChannelName(), getChannelVersion(), params));
        // The same applies to the worker that makes a pay URL from cpPayInfo, the order, the user
        // id and the notify URL.
        sdk().setCreatePayUrlWorkerMapper((cpPayInfo, orderInfo, userId, notifyUrl) ->
                FusionWorkApi.getGetCutPayUrlWorker(getChannelName(), getChannelVersion(), cpPayInfo, orderInfo, userId, notifyUrl));
        // Extra params for the SDK: the channel name and id, and the user center URL read from the
        // manifest meta-data key fusion_zg_user_center_url.
        Map<String, String> exParams = new HashMap<>();
        exParams.put("key_channel_name", getChannelName());
        exParams.put("key_channel_id", getChannelId());
        exParams.put(ZgExParamsManager.KEY_USER_CENTER_URL, FusionManifestUtil.getInstance().getMetaString("fusion_zg_user_center_url"));
        sdk().setExParams(exParams);
        // The pay manager's kefu dialog goes through ZgKefuDialogProxy.
        FusionPayManager.getInstance().setKefuDialogProxy(new ZgKefuDialogProxy());

        // ZgTfDataListener is built around this channel and receives the monitor's upload data;
        // the monitor then starts with the child game id from manifest key
        // fusion_zg_child_game_id.
        ZgMonitorManager.getInstance().setUploadDataListener(new ZgTfDataListener(this));
        ZgMonitorManager.getInstance().onApplicationCreate(application,
                FusionManifestUtil.getInstance().getAsString("fusion_zg_child_game_id"), getChannelName());
    }

    @Override
    public void onAgreementAccept(Application application) {
        // The SDK and the monitor are told first; OAID work starts only from here, not at
        // application create.
        sdk().onAgreementAccept(application);
        ZgMonitorManager.getInstance().onAgreementAccept(application);
        FusionOaidManager.getInstance().work(application, new ZgOaidCallback());
    }

    @Override
    public void onCreate(Activity context) {
        // Besides forwarding, reports the app launch to the monitor; resume and pause are reported
        // as well, but start, stop and destroy are not.
        sdk().onGameActivityCreate(context);
        ZgMonitorManager.getInstance().onLaunchApp(context);
    }

    @Override
    public void onStart(Activity context) {
        sdk().onGameActivityStart(context);
    }

    @Override
    public void onResume(Activity context) {
        sdk().onGameActivityResume(context);
        ZgMonitorManager.getInstance().onResume(context);
    }

    @Override
    public void onPause(Activity context) {
        sdk().onGameActivityPause(context);
        ZgMonitorManager.getInstance().onPause(context);
    }

    @Override
    public void onStop(Activity context) {
        sdk().onGameActivityStop(context);
    }

    @Override
    public void onDestroy(Activity context) {
        sdk().onGameActivityDestroy(context);
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        sdk().onConfigurationChanged(context, newConfig);
    }

    //endregion

    //region 业务

    @Override
    public void init(Activity context, IFusionBusinessCallbackWrap<Void> callback) {
        // Success carries no value, so the Void callback is passed straight through.
        sdk().initWorker(context)
                .onSuccess(callback::onSuccess)
                .onFailed(callback::onFail)
                .work();
    }

    /**
     * 登录成功后交给融合服务验证的信息: uid, token, age
     */
    @Override
    protected void loginChannel(Activity activity, IFusionBusinessCallbackWrap<Map<String, String>> callback) {
        sdk().loginWorker(activity)
                .onSuccess(userInfo -> {
                    // Age becomes a decimal string, and the login is reported to the monitor
                    // before the fusion layer is told.
                    Map<String, String> loginInfo = new HashMap<>();
                    loginInfo.put("uid", userInfo.getUserId());
                    loginInfo.put("token", userInfo.getToken());
                    loginInfo.put("age", String.valueOf(userInfo.getAge()));
                    ZgMonitorManager.getInstance().collectLogin(userInfo.getUserId(), getChannelName());
                    callback.onSuccess(loginInfo);
                })
                .onFailed(callback::onFail)
                .work();
    }

    @Override
    public void logout(Activity context, IFusionBusinessCallbackWrap<Void> callback) {
        sdk().logoutWorker(context)
                .onSuccess(callback::onSuccess)
                .onFailed(callback::onFail)
                .work();
    }

    @Override
    public void logoutOnUserBanned(IFusionBusinessCallbackWrap<Void> callback) {
        // Banned users are logged out with the silent worker, which takes no Activity.
        sdk().logoutSilentWorker()
                .onSuccess(callback::onSuccess)
                .onFailed(callback::onFail)
                .work();
    }

    @Override
    public void exit(Activity context, IFusionBusinessCallbackWrap<Void> callback) {
        // The exit is reported before the exit worker starts, whatever its outcome.
        ZgMonitorManager.getInstance().onExit(context);
        sdk().exitWorker(context)
                .onSuccess(callback::onSuccess)
                .onFailed(callback::onFail)
                .work();
    }

    @Override
    public Map<String, String> getMakeOrderExtParamInfo(CommonPayParamInfo commonPayParamInfo) {
        // Returns null; this channel adds no order params here.
        return null;
    }

    @Override
    public void pay(Activity context, CommonPayParamInfo commonPayParamInfo, CommonMakeOrderResult orderParam,
                    IFusionBusinessCallbackWrap<FusionPayResultInfo> callback) {
        // The user id is read once, so the order report and the payment report carry the same id.
        String userId = ZgUserManager.getInstance().getUserId();
        // The order is reported before payment starts, so it is reported even when the payment
        // fails.
        ZgMonitorManager.getInstance().collectOrderId(context, orderParam.getOrderId(), userId,
                commonPayParamInfo.getProductId(), commonPayParamInfo.getTotalPrice(), null);
        // The notify URL is the fusion base notify URL with zhengu_notify.php appended directly;
        // no separator is inserted.
        sdk().payWorker(context, commonPayParamInfo, orderParam, getBaseNotifyUrl() + NOTIFY_FILE)
                .onSuccess(result -> {
                    // Payment is reported only on success, in CNY, with the pay type taken from
                    // the result.
                    ZgMonitorManager.getInstance().collectPay(context, orderParam.getOrderId(), userId,
                            commonPayParamInfo.getProductId(), commonPayParamInfo.getBuyNum(), "CNY", result.getType(),
                            commonPayParamInfo.getProductName(), commonPayParamInfo.getTotalPrice(), false, null);
                    callback.onSuccess(toFusionPayResult(result));
                })
                .onFailed(callback::onFail)
                .work();
    }

    /**
     * 角色数据交给统计模块 (融合层自己上报给服务端)
     */
    @Override
    public void submitData(Activity context, FusionSubmitDataInfo dataInfo, String userId) {
        // Power is used only when it is 1 to 9 digits, which always fits an int: "12345" gives
        // 12345, while null, "", "-5" or a 10-digit value give 0.
        String power = dataInfo.getPower();
        ZgMonitorManager.getInstance().collectLevel(context, dataInfo.getDataType(), String.valueOf(dataInfo.getRoleLevel()),
                dataInfo.getRoleName(), dataInfo.getRoleName(), dataInfo.getVip(), dataInfo.getServerName(),
                power != null && power.matches("\\d{1,9}") ? Integer.parseInt(power) : 0, dataInfo.getRemainCoinNum());
    }

    @Override
    public void getRealNameInfo(Activity context, IFusionBusinessCallbackWrap<ZgRealNameInfo> callback) {
        sdk().realNameInfoWorker(context)
                .onSuccess(callback::onSuccess)
                .onFailed(callback::onFail)
                .work();
    }

    //endregion

    private static FusionPayResultInfo toFusionPayResult(ZgPayResultInfo result) {
        // Copies order id, amount, type, equalDate and money into the fusion result.
        FusionPayResultInfo info = new FusionPayResultInfo();
        info.setOrderId(result.getOrderId());
        info.setAmount(result.getAmount());
        info.setType(result.getType());
        info.setEqualDate(result.getEqualDate());
        info.setMoney(result.getMoney());
        return info;
    }
}
