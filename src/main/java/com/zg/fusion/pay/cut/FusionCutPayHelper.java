/*
 * Runs one cut payment: opens the cut-pay page with the fusion server's pay URL and follows it.
 * When the page is left after paying, the order is checked again and again for up to five
 * seconds: paid gives success, not yet notified checks again, any other state fails, and no
 * answer in time counts as cancelled. Leaving without paying cancels. If the page could not be
 * opened, it is opened again when the game activity resumes.
 */
package com.zg.fusion.pay.cut;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.error.pay.CommonPayErrorList;
import com.zg.common.base.global.FusionGlobalLifecycleManager;
import com.zg.common.base.pay.FusionPayActivityNotifyManager;
import com.zg.common.base.pay.IFusionPayActivityCallback;
import com.zg.common.base.work.helper.ThreadTransform;
import com.zg.fusion.bean.pay.FusionPayResultInfo;
import com.zg.fusion.error.pay.FusionPayErrorList;
import com.zg.fusion.work.base.dispose.IFusionDisposable;

import java.util.Objects;

public class FusionCutPayHelper implements FusionGlobalLifecycleManager.IOnActivityResumeListener, IFusionPayActivityCallback {

    /**
     * 5,000 ms from the first check until cancel fires; with at least 1,000 ms between checks,
     * this leaves room for about five checks.
     */
    private static final int CHECK_ORDER_LOOP_TIMEOUT = 1000 * 5;
    private static final int CHECK_ORDER_INTERVAL = 1000;

    private final Activity activity;
    private final String payUrl;
    private final String fusionOrderId;
    private final String cpOrderId;
    /**
     * Bound to the main looper, so the timeout, the poll delays and the posted cancel or fail all
     * run on the main thread, and one removeCallbacksAndMessages(null) in release() clears them
     * all.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a payment is running; each dispatch takes it and sets it to null before
     * calling out, so the host gets at most one result.
     */
    private IFusionBusinessCallbackWrap<FusionPayResultInfo> callback;
    /**
     * Holds the check request that is running, so a new poll or release() can dispose it.
     */
    private IFusionDisposable checkOrderWorker;
    /**
     * Set when this page reports it has opened; release() does not clear it.
     */
    private boolean enterSuccess = false;
    /**
     * Keeps repeated finish notices from starting a second timeout and poll loop.
     */
    private boolean checking = false;

    public FusionCutPayHelper(Activity activity, String cutPayUrl, String fusionOrderId, String cpOrderId) {
        this.activity = activity;
        this.payUrl = cutPayUrl;
        this.fusionOrderId = fusionOrderId;
        this.cpOrderId = cpOrderId;
    }

    public void cutPay(IFusionBusinessCallbackWrap<FusionPayResultInfo> callback) {
        // Removes any earlier run's timers, worker and registrations first, so a repeated call
        // does not leave old ones running.
        release();
        this.callback = callback;
        // Both registrations happen before the page is started, so its enter notice and the next
        // resume of the game activity are both seen.
        FusionGlobalLifecycleManager.getInstance().registerOnResumeListener(this);
        FusionPayActivityNotifyManager.getInstance().registerPayActivityCallback(this);
        FusionCutPayActivity.start(activity, payUrl, fusionOrderId, cpOrderId);
    }

    public void destroy() {
        callback = null;
        release();
    }

    private void release() {
        handler.removeCallbacksAndMessages(null);
        checking = false;
        if (checkOrderWorker != null) {
            checkOrderWorker.dispose();
            checkOrderWorker = null;
        }
        FusionGlobalLifecycleManager.getInstance().unRegisterOnResumeListener(this);
        FusionPayActivityNotifyManager.getInstance().unRegisterPayActivityCallback(this);
    }

    @Override
    public void onResume(Activity activity) {
        // Only the activity this helper was built with counts; resumes of other activities are
        // ignored.
        if (activity != this.activity) return;
        // A resume of the game activity before the page has reported entering means the start did
        // not take effect, so the page is started again; once it has entered or a result was
        // given, nothing happens.
        if (enterSuccess || callback == null) return;
        // 尚未拉起支付页面，重新启动
        FusionCutPayActivity.start(activity, payUrl, fusionOrderId, cpOrderId);
    }

    @Override
    public void onEnter(String payUrl) {
        // Notices carrying a different pay URL, such as those from another helper's page, are
        // ignored.
        if (!myPayUrl(payUrl)) return;
        enterSuccess = true;
        // The page is open, so the resume retry is no longer needed.
        FusionGlobalLifecycleManager.getInstance().unRegisterOnResumeListener(this);
    }

    @Override
    public void onFinish(String payUrl) {
        // Ignored once a result has been given, or while a check loop is already running.
        if (!myPayUrl(payUrl) || callback == null || checking) return;
        checking = true;
        // The timeout starts before the first check, so a slow or silent server still ends in
        // cancel after 5 s unless a check answers first.
        handler.postDelayed(this::dispatchCancel, CHECK_ORDER_LOOP_TIMEOUT);
        loopCheckOrder();
    }

    /**
     * Posted: the notify manager is still going through its callback list, which release() changes.
     */
    @Override
    public void onCancel(String payUrl) {
        if (!myPayUrl(payUrl)) return;
        // Posting also means the cancel runs on the main thread, after the notify loop has
        // returned.
        handler.post(this::dispatchCancel);
    }

    @Override
    public void onPayFailed(String payUrl, String code, String msg) {
        if (!myPayUrl(payUrl)) return;
        // Posted for the same reason as onCancel; the page's code and message are passed through
        // unchanged.
        handler.post(() -> dispatchFailed(code, msg));
    }

    private void loopCheckOrder() {
        // Stops a poll that was posted before a result had already been dispatched.
        if (callback == null) return;
        // Keeps only one check request in flight by disposing any leftover one before the next
        // starts.
        if (checkOrderWorker != null) {
            checkOrderWorker.dispose();
        }
        checkOrderWorker = FusionCutPayActivity.checkOrderWorker(fusionOrderId, cpOrderId)
                .transform(new ThreadTransform<>())
                .work(result -> {
                    if (result.paySuccess()) {
                        FusionPayResultInfo info = new FusionPayResultInfo();
                        // The success result carries the game's order id, not the fusion order id,
                        // together with the amounts and type from the check reply.
                        info.setOrderId(cpOrderId);
                        info.setAmount(result.getAmount());
                        info.setType(result.getType());
                        info.setEqualDate(result.getEqualDate());
                        info.setMoney(result.getMoney());
                        dispatchSuccess(info);
                    } else if (result.unNotify()) {
                        // 未回调，继续轮询
                        handler.postDelayed(this::loopCheckOrder, CHECK_ORDER_INTERVAL);
                    } else {
                        // Any state other than paid or not yet notified is mapped to a pay error
                        // and ends the payment at once, without waiting for the timeout.
                        dispatchFailed(CommonPayErrorList.parseCheckOrderState(result.getState()));
                    }
                }, throwable -> dispatchFailed(FusionThrowableErrorParse.parseError(throwable)));
    }

    private void dispatchSuccess(FusionPayResultInfo info) {
        // The callback is taken and nulled before release() and the call out, so a late timer or a
        // re-entrant dispatch finds no callback and reports nothing.
        IFusionBusinessCallbackWrap<FusionPayResultInfo> c = callback;
        callback = null;
        release();
        if (c != null) {
            c.onSuccess(info);
        }
    }

    private void dispatchCancel() {
        dispatchFailed(FusionPayErrorList.ERROR_PAY_CANCEL);
    }

    private void dispatchFailed(ErrorBean errorBean) {
        // A null error falls back to the unknown pay error, so onFail always gets a code and a
        // message.
        if (errorBean == null) {
            errorBean = FusionPayErrorList.ERROR_PAY_UNKNOWN;
        }
        dispatchFailed(errorBean.getCode(), errorBean.getMsg());
    }

    private void dispatchFailed(String code, String msg) {
        IFusionBusinessCallbackWrap<FusionPayResultInfo> c = callback;
        callback = null;
        release();
        if (c != null) {
            c.onFail(code, msg);
        }
    }

    /**
     * Objects.equals also treats two null URLs as a match.
     */
    private boolean myPayUrl(String payUrl) {
        return Objects.equals(this.payUrl, payUrl);
    }
}
