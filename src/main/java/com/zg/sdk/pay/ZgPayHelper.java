/*
 * Drives one payment: it opens ZgPayActivity for a given pay URL, listens for that page's enter,
 * finish, cancel and failure events, and turns them into a single success or failure for its
 * caller. After the page reports finish, it polls the check-order service in a loop until the
 * order is paid or fails, or until a 5-second timer reports a cancel. release is the shared
 * cleanup: it cancels the timer, disposes any running query and unregisters both listeners. It
 * runs at start and after each success, failure or disposal.
 */
package com.zg.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.bean.order.FusionCheckOrderResult;
import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.common.base.error.FusionCommonError;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.error.pay.CommonPayErrorList;
import com.zg.common.base.global.FusionGlobalLifecycleManager;
import com.zg.common.base.pay.FusionPayActivityNotifyManager;
import com.zg.common.base.pay.IFusionPayActivityCallback;
import com.zg.common.base.work.FusionWork;
import com.zg.common.base.work.helper.ThreadTransform;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.worker.IFusionFunction;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.sdk.ZgSDk;
import com.zg.sdk.bean.pay.ZgPayResultInfo;
import com.zg.sdk.error.pay.ZgPayErrorList;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ZgPayHelper extends FusionBaseDisposableBusinessWorker<ZgPayResultInfo> implements FusionGlobalLifecycleManager.IOnActivityResumeListener, IFusionPayActivityCallback {

    private final Activity activity;
    private final String orderId;
    private final String payUrl;
    /**
     * Set once the payment page reports it has opened; until then each resume of the host activity
     * relaunches the page.
     */
    private boolean enterSuccess = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 5000 ms budget for the whole polling loop, counted from when the page reports finish.
     */
    private static final int CHECK_ORDER_LOOP_TIMEOUT = 1000 * 5;
    private IFusionDisposable checkOrderWorker;
    private final String cpOrderId;

    public ZgPayHelper(Activity activity, String orderId, String cpOrderId, String payUrl) {
        this.activity = activity;
        this.orderId = orderId;
        this.cpOrderId = cpOrderId;
        this.payUrl = payUrl;
    }

    @Override
    public void workSafely() {
        // Releasing first clears any listeners, timer or query left from an earlier run of this
        // helper before it registers again.
        release();
        FusionGlobalLifecycleManager.getInstance().registerOnResumeListener(this);
        FusionPayActivityNotifyManager.getInstance().registerPayActivityCallback(this);
        // 启动支付页面
        ZgPayActivity.start(activity, payUrl, orderId, cpOrderId);
    }

    private void release() {
        handler.removeCallbacksAndMessages(null);
        if (checkOrderWorker != null) {
            checkOrderWorker.dispose();
        }
        FusionGlobalLifecycleManager.getInstance().unRegisterOnResumeListener(this);
        FusionPayActivityNotifyManager.getInstance().unRegisterPayActivityCallback(this);
    }

    @Override
    protected void dispatchSuccess(final ZgPayResultInfo resultInfo) {
        super.dispatchSuccess(resultInfo);
        release();
    }

    private void dispatchFailed(ErrorBean errorBean) {
        if (errorBean == null) {
            errorBean = ZgPayErrorList.ERROR_UN_KNOWN;
        }
        dispatchFailed(errorBean.getCode(), errorBean.getMsg());
    }

    @Override
    protected void dispatchFailed(String code, String msg) {
        super.dispatchFailed(code, msg);
        release();
    }

    @Override
    protected void disposeOnce() {
        super.disposeOnce();
        release();
    }

    @Override
    public void onResume(Activity activity) {
        // Only the activity that started the payment counts; resumes of other activities are
        // ignored.
        if (activity != this.activity) return;
        if (enterSuccess) return;
        // 尚未拉起支付页面，重新启动
        ZgPayActivity.start(activity, payUrl, orderId, cpOrderId);
    }

    /**
     * 拉起支付页面成功后回调
     */
    @Override
    public void onEnter(String payUrl) {
        // Events from other payment pages are ignored by comparing URLs with Objects.equals, so
        // two null URLs also match.
        if (!myPayUrl(payUrl)) return;
        enterSuccess = true;
        // Once the page is open the resume listener is no longer needed, so relaunching stops.
        FusionGlobalLifecycleManager.getInstance().unRegisterOnResumeListener(this);
    }

    /**
     * 支付结束后回调
     */
    @Override
    public void onFinish(String payUrl) {
        if (!myPayUrl(payUrl)) return;
        if (isDisposed()) return;
        checkOrderWithTimeout();
    }

    /**
     * 在规定时间内，循环轮询检查支付是否成功
     */
    private void checkOrderWithTimeout() {
        // The timer is posted before the first query. If polling has not ended within 5 seconds,
        // checkOrderTimeout reports a cancel; if polling ends earlier, release removes the timer.
        handler.postDelayed(this::checkOrderTimeout, CHECK_ORDER_LOOP_TIMEOUT);
        loopCheckOrder();
    }

    private void loopCheckOrder() {
        if (isDisposed()) return;
        // Disposing the previous query keeps at most one check-order request alive.
        if (checkOrderWorker != null) {
            checkOrderWorker.dispose();
        }
        IFusionFunction<Map<String, String>, IFusionWorker<FusionBaseResponse<FusionCheckOrderResult>>> function = ZgSDk.getInstance().getCheckOrderWorkerMapper();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("cp_order_id", cpOrderId);
        checkOrderWorker = FusionWork.<Map<String, String>>create(dispatcher -> {
                    dispatcher.dispatch(params);
                    dispatcher.finish();
                })
                .flatMap(function)
                .map(response -> {
                    if (!response.isSuccess()) {
                        ErrorBean errorBean = CommonPayErrorList.parseCheckOrderError(response.getCode(), response.getMsg());
                        throw new FusionCommonError(errorBean);
                    }
                    FusionCheckOrderResult result = response.getData();
                    if (result == null) {
                        throw new FusionCommonError(ZgPayErrorList.ERROR_PAY_CHECK_ORDER_RETURN_NULL_DATA);
                    }
                    return result;
                })
                .transform(new ThreadTransform<>())
                .work(result -> {
                    // paySuccess leads to success, unNotify starts a new query at once with no
                    // pause, and any other state leads to a failure built from that state.
                    if (result.paySuccess()) {
                        // 支付成功，回调
                        ZgPayResultInfo payResultInfo = new ZgPayResultInfo();
                        // The result carries the CP order id, not the platform order id used in
                        // the query.
                        payResultInfo.setOrderId(cpOrderId);
                        payResultInfo.setAmount(result.getAmount());
                        payResultInfo.setType(result.getType());
                        payResultInfo.setEqualDate(result.getEqualDate());
                        payResultInfo.setMoney(result.getMoney());
                        dispatchSuccess(payResultInfo);
                    } else if (result.unNotify()) {
                        // 未回调，继续轮询
                        loopCheckOrder();
                    } else {
                        // 支付失败，回调
                        ErrorBean checkOrderError = CommonPayErrorList.parseCheckOrderState(result.getState());
                        dispatchFailed(checkOrderError);
                    }
                },
                throwable -> dispatchFailed(FusionThrowableErrorParse.parseError(throwable))
                );
    }

    /**
     * 检查订单超时，按支付取消回调
     */
    private void checkOrderTimeout() {
        // A timeout reaches the caller as a cancellation rather than as a separate error.
        dispatchCancel();
    }

    /**
     * 支付取消
     */
    @Override
    public void onCancel(String payUrl) {
        if (!myPayUrl(payUrl)) return;
        if (isDisposed()) return;
        dispatchCancel();
    }

    /**
     * 支付失败
     * @param payUrl 支付页面URL
     * @param errorCode 错误code
     * @param errorMsg 错误消息
     */
    @Override
    public void onPayFailed(String payUrl, String errorCode, String errorMsg) {
        if (!myPayUrl(payUrl)) return;
        // The page's own code and message are passed to the caller unchanged.
        dispatchFailed(errorCode, errorMsg);
    }

    private void dispatchCancel() {
        ErrorBean errorBean = ZgPayErrorList.ERROR_PAY_CANCEL;
        dispatchFailed(errorBean.getCode(), errorBean.getMsg());
    }

    private boolean myPayUrl(String payUrl) {
        return Objects.equals(this.payUrl, payUrl);
    }
}
