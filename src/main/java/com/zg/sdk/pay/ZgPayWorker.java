/*
 * Payment worker that reads the logged-in user id and a base pay URL from the current init config,
 * then hands them, with its constructor inputs, to ZgPayManager. The outcome comes back through
 * this worker's dispatch callback. The worker does no checks itself, so a missing user id or
 * config reaches ZgPayManager as null.
 */
package com.zg.sdk.pay;

import android.app.Activity;

import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.bean.pay.ZgPayResultInfo;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.user.ZgUserManager;

/**
 * 支付Worker: 以当前登录用户和初始化配置里的支付地址发起支付
 */
public class ZgPayWorker extends FusionBaseDisposableBusinessWorker<ZgPayResultInfo> {
    private final Activity activity;
    private final CommonPayParamInfo payParamInfo;
    private final CommonMakeOrderResult orderInfo;
    private final String notifyUrl;

    public ZgPayWorker(Activity activity, CommonPayParamInfo payParamInfo, CommonMakeOrderResult orderInfo, String notifyUrl) {
        this.activity = activity;
        this.payParamInfo = payParamInfo;
        this.orderInfo = orderInfo;
        this.notifyUrl = notifyUrl;
    }

    @Override
    public void workSafely() {
        String userId = ZgUserManager.getInstance().getUserId();
        ZgInitConfigInfo config = ZgInitManager.getInstance().getInitConfig();
        // 新支付接口使用 pay_url_new, 否则使用 pay_url
        String basePayUrl = null;
        // Without an init config basePayUrl stays null and is passed on as null.
        if (config != null) {
            basePayUrl = config.isUseNewPay() ? config.getPayUrlNew() : config.getBasePayUrl();
        }
        ZgPayManager.getInstance().pay(activity, payParamInfo, orderInfo, userId, basePayUrl, notifyUrl,
                dispatchCallback());
    }
}
