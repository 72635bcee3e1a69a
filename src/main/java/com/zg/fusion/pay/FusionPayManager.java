/*
 * Runs one payment at a time. pay validates the request, sends the make-order call, and chains
 * asynchronous steps that either fetch a cut-pay URL or pass the order straight through. On the
 * main scheduler it then hands off to the channel's own pay or to FusionCutPayHelper. Every path
 * ends in dispatchPaySuccess or dispatchPayFailed, which clear the in-progress flag, give the
 * stored callback its result and dispose the chain. All of this state lives in the single instance
 * from getInstance.
 */
package com.zg.fusion.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.error.FusionCommonError;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.common.base.work.FusionWork;
import com.zg.fusion.bean.pay.FusionPayResultInfo;
import com.zg.fusion.channel.FusionChannelManager;
import com.zg.fusion.channel.IFusionChannel;
import com.zg.fusion.error.pay.FusionPayErrorList;
import com.zg.fusion.http.api.FusionWorkApi;
import com.zg.fusion.init.FusionUrlsManager;
import com.zg.fusion.pay.cut.FusionCutPayHelper;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付管理类
 */
public class FusionPayManager {

    private static final String TAG = "FusionPayManager";

    /**
     * Callback of the running payment. It is set only after validation passes and is set back to
     * null by whichever dispatch method fires first, so the caller receives at most one result.
     */
    private IFusionBusinessCallbackWrap<FusionPayResultInfo> listener;
    /**
     * Handle of the running order chain. A new pay disposes the old one before replacing it, and
     * both dispatch methods dispose it once a result is delivered.
     */
    private IFusionDisposable work;
    private FusionCutPayHelper cutPayHelper;
    private IFusionKefuDialogProxy kefuDialogProxy;
    /**
     * Set by pay after validation and cleared only by the dispatch methods. It is volatile so a
     * read on one thread sees a write made from a callback on another.
     */
    private volatile boolean payInProgress = false;

    private FusionPayManager() {

    }

    public void pay(Activity act, CommonPayParamInfo info, String userId, IFusionBusinessCallbackWrap<FusionPayResultInfo> callback) {
        logD("pay start with act : " + act + " info : " + info);
        // A rejected second call fails only its own callback and leaves the running payment's
        // listener and chain untouched.
        if (payInProgress) {
            logD("pay failed : pay already in progress");
            ErrorBean errorBean = FusionPayErrorList.ERROR_PAY_ALREADY_IN_PROGRESS;
            if (callback != null) {
                callback.onFail(errorBean.getCode(), errorBean.getMsg());
            }
            return;
        }

        // Validation runs before the flag is set, so a bad request never blocks the next one.
        ErrorBean errorBean = checkPayParamInfoError(info, userId);
        if (errorBean != null) {
            logD("pay failed : pay param illegal error : " + errorBean);
            if (callback != null) {
                callback.onFail(errorBean.getCode(), errorBean.getMsg());
            }
            return;
        }

        payInProgress = true;
        this.listener = callback;

        // work is never set back to null, so this may dispose a chain that has already finished
        // before it is replaced.
        if (work != null) {
            work.dispose();
        }

        // channel instance
        IFusionChannel channel = FusionChannelManager.getInstance().getChannel();
        // channel name and version
        String channelName = channel.getChannelName();
        String channelVersion = channel.getChannelVersion();

        work =
                FusionWorkApi.getMakeOrderWorker(channelName, channelVersion, createRequestMap(info, userId, channel))
                        .map(fusionBaseResponse -> {
                            // A response rejected by the error list is thrown as
                            // FusionCommonError. It skips the later steps and reaches the error
                            // handler, which turns it into a failure through
                            // FusionThrowableErrorParse and dispatchPayFailed.
                            ErrorBean error = FusionPayErrorList.parseMakeOrderResultInfo(fusionBaseResponse);
                            if (error != null) {
                                throw new FusionCommonError(error);
                            }
                            return fusionBaseResponse.getData();
                        })
                        .flatMap(orderResult -> {
                            // Both branches emit a Pair of the order result and a URL, so the
                            // final step handles them alike. For cut pay the URL comes from a
                            // second request whose notify address is getBaseUrl(3) with
                            // zhengu_notify.php appended.
                            if (orderResult.isCutPay()) {
                                return FusionWorkApi.getGetCutPayUrlWorker(
                                        channelName, channelVersion, info, orderResult, userId, FusionUrlsManager.getInstance().getBaseUrl(3) + "zhengu_notify.php"
                                ).map(s -> new Pair<CommonMakeOrderResult, String>(orderResult, s));
                            } else {
                                // A normal order needs no URL, so an empty string fills the pair
                                // and the work finishes after one item.
                                return FusionWork.create(d -> {
                                    d.dispatch(new Pair<>(orderResult, ""));
                                    d.finish();
                                });
                            }
                        })
                        .workOn(IFusionSchedulers.io)
                        .reportOn(IFusionSchedulers.main)
                        .work(orderAndUrl -> {
                            // Runs on the main scheduler set by reportOn. Cut pay gets the
                            // server's order id and the caller's own order id, while the channel's
                            // results are forwarded to the dispatch methods.
                            CommonMakeOrderResult orderResult = orderAndUrl.first;
                            if (orderResult.isCutPay()) {
                                cutPay(act, orderAndUrl.second, orderResult.getOrderId(), info.getOrderId());
                            } else {
                                channel.pay(act, info, orderResult, new IFusionBusinessCallbackWrap<FusionPayResultInfo>() {
                                    @Override
                                    public void onSuccess(FusionPayResultInfo fusionPayResultInfo) {
                                        dispatchPaySuccess(fusionPayResultInfo);
                                    }

                                    @Override
                                    public void onFail(String errorCode, String errorMsg) {
                                        dispatchPayFailed(errorCode, errorMsg);
                                    }
                                });
                            }
                        }, e -> dispatchPayFailed(FusionThrowableErrorParse.parseError(e)));
    }

    /**
     * Releases any earlier helper first, then releases the new one on either outcome before
     * dispatching, so a finished cut pay leaves no helper behind.
     */
    private void cutPay(Activity act, String cutPayUrl, String fusionOrderId, String orderId) {
        tryReleaseCutPayHelper();
        getCutPayHelper(act, cutPayUrl, fusionOrderId, orderId)
                .cutPay(new IFusionBusinessCallbackWrap<FusionPayResultInfo>() {
                    @Override
                    public void onSuccess(FusionPayResultInfo fusionPayResultInfo) {
                        tryReleaseCutPayHelper();
                        dispatchPaySuccess(fusionPayResultInfo);
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        tryReleaseCutPayHelper();
                        dispatchPayFailed(errorCode, errorMsg);
                    }
                });
    }

    private void tryReleaseCutPayHelper() {
        if (cutPayHelper != null) {
            cutPayHelper.destroy();
            cutPayHelper = null;
        }
    }

    /**
     * Always builds a fresh helper for the given Activity and order ids. Any helper still held is
     * destroyed first, though cutPay has usually cleared it already.
     */
    private FusionCutPayHelper getCutPayHelper(Activity activity, String cutPayUrl, String fusionOrderId, String orderId) {
        if (cutPayHelper != null) {
            cutPayHelper.destroy();
        }
        cutPayHelper = new FusionCutPayHelper(activity, cutPayUrl, fusionOrderId, orderId);
        return cutPayHelper;
    }

    /**
     * Checks run in a fixed order and the first miss is returned. For example, a request with both
     * an empty callback URL and an empty user id reports only the callback URL error. A result of
     * null means the request passed.
     */
    private ErrorBean checkPayParamInfoError(CommonPayParamInfo info, String userId) {
        if (info == null) {
            return FusionPayErrorList.ERROR_PAY_PARAMS_NULL;
        }
        if (TextUtils.isEmpty(info.getCallBackUrl())) {
            return FusionPayErrorList.ERROR_PARAMS_ERROR_EMPTY_CALLBACK_URL;
        }
        if (TextUtils.isEmpty(userId)) {
            return FusionPayErrorList.ERROR_PARAMS_ERROR_EMPTY_USER_ID;
        }
        if (TextUtils.isEmpty(info.getServerId())) {
            return FusionPayErrorList.ERROR_PARAMS_ERROR_EMPTY_SERVER_ID;
        }
        if (TextUtils.isEmpty(info.getServerName())) {
            return FusionPayErrorList.ERROR_PARAMS_ERROR_EMPTY_SERVER_NAME;
        }
        if (TextUtils.isEmpty(info.getRoleId())) {
            return FusionPayErrorList.ERROR_PARAMS_ERROR_EMPTY_ROLE_ID;
        }
        if (TextUtils.isEmpty(info.getRoleName())) {
            return FusionPayErrorList.ERROR_PARAMS_ERROR_EMPTY_ROLE_NAME;
        }
        return null;
    }

    /**
     * Keys are the make-order API field names. Channel extras are serialized into one JSON string
     * under ext and left out when the channel returns null or an empty map.
     */
    private Map<String, String> createRequestMap(CommonPayParamInfo info, String userId, IFusionChannel channel) {
        Map<String, String> requestMap = new HashMap<>();
        Map<String, String> ext = channel.getMakeOrderExtParamInfo(info);
        if (ext != null && !ext.isEmpty()) {
            requestMap.put("ext", FusionGsonUtil.toJson(ext));
        }
        requestMap.put("user_id", userId);
        requestMap.put("server_id", info.getServerId());
        requestMap.put("server_name", info.getServerName());
        requestMap.put("role_id", info.getRoleId());
        requestMap.put("role_name", info.getRoleName());
        // Role level and total price go through String.valueOf, so a level of 30 is sent as "30".
        requestMap.put("role_level", String.valueOf(info.getRoleLevel()));
        requestMap.put("amount", String.valueOf(info.getTotalPrice()));
        requestMap.put("notify_url", info.getCallBackUrl());
        requestMap.put("callback_info", info.getExtension());
        requestMap.put("cp_product_id", info.getProductId());
        return requestMap;
    }

    /**
     * A null parse result falls back to the unknown-pay error, so the caller still receives a code
     * and message.
     */
    private void dispatchPayFailed(ErrorBean errorBean) {
        if (errorBean == null) {
            errorBean = FusionPayErrorList.ERROR_PAY_UNKNOWN;
        }
        dispatchPayFailed(errorBean.getCode(), errorBean.getMsg());
    }

    private void dispatchPayFailed(String errorCode, String errorMsg) {
        payInProgress = false;
        // The listener is copied to a local and cleared before it is called, so any later dispatch
        // for the same payment finds null and reports nothing.
        IFusionBusinessCallbackWrap<FusionPayResultInfo> l = listener;
        listener = null;
        if (l != null) {
            l.onFail(errorCode, errorMsg);
        }
        if (work != null) {
            work.dispose();
        }
    }

    /**
     * Success counterpart of dispatchPayFailed, with the same flag reset, one-shot listener
     * handoff and chain disposal.
     */
    private void dispatchPaySuccess(FusionPayResultInfo info) {
        payInProgress = false;
        IFusionBusinessCallbackWrap<FusionPayResultInfo> l = listener;
        listener = null;
        if (l != null) {
            l.onSuccess(info);
        }
        if (work != null) {
            work.dispose();
        }
    }

    /**
     * Returns null until a proxy has been set through setKefuDialogProxy.
     */
    public Dialog getHelperDialog(Context context) {
        if (kefuDialogProxy != null) {
            return kefuDialogProxy.getKefuDialog(context);
        } else {
            return null;
        }
    }

    public void setKefuDialogProxy(IFusionKefuDialogProxy kefuDialogProxy) {
        this.kefuDialogProxy = kefuDialogProxy;
    }

    private void logD(String content) {
        FusionLog.d(TAG, content);
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily, and
     * class initialization runs only once even under concurrent calls.
     */
    private static final class Holder {
        private static final FusionPayManager instance = new FusionPayManager();
    }

    /**
     * 获取单例
     *
     * @return 单例对象
     */
    public static FusionPayManager getInstance() {
        return Holder.instance;
    }
}
