/*
 * Payment page activity that gives the base payment screen its order status query, help dialog and
 * WeChat H5 referer. start packs the pay URL, order id and CP order id into the intent.
 * getQueryOrderWorker reads them back and builds a one-shot check-order request, and getHelpDialog
 * builds its dialog once from the init config.
 */
package com.zg.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.bean.order.FusionCheckOrderResult;
import com.zg.common.base.error.FusionCommonError;
import com.zg.common.base.error.pay.CommonPayErrorList;
import com.zg.common.base.pay.CommonBasePayActivity;
import com.zg.common.base.work.FusionWork;
import com.zg.fusion.work.base.worker.IFusionFunction;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.sdk.ZgSDk;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.error.pay.ZgPayErrorList;
import com.zg.sdk.ex.params.ZgExParamsManager;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.user.login.kefu.ZgDialogFactory;

import java.util.HashMap;
import java.util.Map;

public class ZgPayActivity extends CommonBasePayActivity {

    private static final String KEY_ORDER_ID = "key_order_id";
    private static final String KEY_CP_ORDER_ID = "key_cp_order_id";
    private Dialog helpDialog;

    /**
     * KEY_PAY_URL is not declared here and comes from the base class hierarchy, so the base screen
     * reads the pay URL from the same extra.
     */
    public static void start(Context context, String payUrl, String orderId, String cpOrderId) {
        Intent intent = new Intent(context, ZgPayActivity.class);
        intent.putExtra(KEY_PAY_URL, payUrl);
        intent.putExtra(KEY_ORDER_ID, orderId);
        intent.putExtra(KEY_CP_ORDER_ID, cpOrderId);
        context.startActivity(intent);
    }

    @Override
    protected IFusionWorker<FusionCheckOrderResult> getQueryOrderWorker() {
        String orderId = getIntent().getStringExtra(KEY_ORDER_ID);
        String cpOrderId = getIntent().getStringExtra(KEY_CP_ORDER_ID);
        // Without a platform order id no query is possible, so null is returned; a missing CP
        // order id is still sent, as null.
        if (TextUtils.isEmpty(orderId)) return null;
        IFusionFunction<Map<String, String>, IFusionWorker<FusionBaseResponse<FusionCheckOrderResult>>> function = ZgSDk.getInstance().getCheckOrderWorkerMapper();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("cp_order_id", cpOrderId);
        // The source emits the parameter map once and finishes, so flatMap issues one check-order
        // request each time the returned worker runs.
        return FusionWork.<Map<String, String>>create(dispatcher -> {
            dispatcher.dispatch(params);
            dispatcher.finish();
        })
                .flatMap(function)
                .map(response -> {
                    // A non-success response is converted by CommonPayErrorList into an ErrorBean
                    // and thrown, so the caller sees a worker failure rather than a result.
                    if (!response.isSuccess()) {
                        ErrorBean errorBean = CommonPayErrorList.parseCheckOrderError(response.getCode(), response.getMsg());
                        throw new FusionCommonError(errorBean);
                    }
                    FusionCheckOrderResult result = response.getData();
                    // A successful response with no data is also turned into a failure, so callers
                    // never receive a null result.
                    if (result == null) {
                        throw new FusionCommonError(ZgPayErrorList.ERROR_PAY_CHECK_ORDER_RETURN_NULL_DATA);
                    }
                    return result;
                });
    }

    @Override
    protected Dialog getHelpDialog() {
        // Created on the first call and reused afterwards. If init has not produced a config, the
        // dialog gets an empty help URL.
        if (helpDialog == null) {
            ZgInitConfigInfo initConfig = ZgInitManager.getInstance().getInitConfig();
            helpDialog = ZgDialogFactory.getHelpDialog(this, initConfig != null ? initConfig.getHelpUrl() : "");
        }
        return helpDialog;
    }

    @Override
    protected String getWechatH5PayReferer() {
        return ZgExParamsManager.getInstance().getWechatH5PayReferer();
    }
}
