/*
 * The cut-pay page: the fusion server's H5 pay page in the common pay web page. The order it
 * pays is checked through the fusion order check, the customer-service dialog is the channel's
 * (FusionPayManager), and the WeChat H5 referer is the pay page host.
 */
package com.zg.fusion.pay.cut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.order.FusionCheckOrderResult;
import com.zg.common.base.error.FusionCommonError;
import com.zg.common.base.error.pay.CommonPayErrorList;
import com.zg.common.base.pay.CommonBasePayActivity;
import com.zg.fusion.channel.FusionChannelManager;
import com.zg.fusion.channel.IFusionChannel;
import com.zg.fusion.error.pay.FusionPayErrorList;
import com.zg.fusion.http.api.FusionWorkApi;
import com.zg.fusion.init.FusionUrlsManager;
import com.zg.fusion.pay.FusionPayManager;
import com.zg.fusion.work.base.worker.IFusionWorker;

import java.util.HashMap;
import java.util.Map;

public class FusionCutPayActivity extends CommonBasePayActivity {

    /**
     * Extra keys for the two order ids; KEY_PAY_URL comes from CommonBasePayActivity.
     */
    private static final String KEY_ORDER_ID = "key_order_id";
    private static final String KEY_CP_ORDER_ID = "key_cp_order_id";
    /**
     * Cached so that the channel's dialog is created at most once for each page instance.
     */
    private Dialog helpDialog;

    public static void start(Context context, String payUrl, String orderId, String cpOrderId) {
        Intent intent = new Intent(context, FusionCutPayActivity.class);
        intent.putExtra(KEY_PAY_URL, payUrl);
        intent.putExtra(KEY_ORDER_ID, orderId);
        intent.putExtra(KEY_CP_ORDER_ID, cpOrderId);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity; FusionCutPayHelper passes its Activity, so the flag is not added
        // there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 查单参数 : order_id (融合订单号), cp_order_id (游戏订单号)
     */
    static Map<String, String> checkOrderParams(String orderId, String cpOrderId) {
        // Both keys are always put, even when an id is null, since HashMap accepts null values.
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("cp_order_id", cpOrderId);
        return params;
    }

    /**
     * 查单 : 返回失败或没有数据时抛出错误
     */
    static IFusionWorker<FusionCheckOrderResult> checkOrderWorker(String orderId, String cpOrderId) {
        // The current channel's name and version are sent along with every order check.
        IFusionChannel channel = FusionChannelManager.getInstance().getChannel();
        return FusionWorkApi.getCheckOrderStateWorker(channel.getChannelName(), channel.getChannelVersion(),
                        checkOrderParams(orderId, cpOrderId))
                .map(response -> {
                    // A reply that is not a success is turned into a pay error from its code and
                    // message, and is thrown inside map so that it reaches the worker's error
                    // callback, not the success one.
                    if (!response.isSuccess()) {
                        ErrorBean errorBean = CommonPayErrorList.parseCheckOrderError(response.getCode(), response.getMsg());
                        throw new FusionCommonError(errorBean);
                    }
                    FusionCheckOrderResult result = response.getData();
                    // A successful reply with no data also becomes an error, so subscribers always
                    // get a non-null result.
                    if (result == null) {
                        throw new FusionCommonError(FusionPayErrorList.ERROR_PAY_CHECK_ORDER_RETURN_NULL_DATA);
                    }
                    return result;
                });
    }

    @Override
    protected IFusionWorker<FusionCheckOrderResult> getQueryOrderWorker() {
        String orderId = getIntent().getStringExtra(KEY_ORDER_ID);
        String cpOrderId = getIntent().getStringExtra(KEY_CP_ORDER_ID);
        // Without a fusion order id this returns null and the base page gets no query worker;
        // cpOrderId may be null and is passed on as it is.
        if (TextUtils.isEmpty(orderId)) return null;
        return checkOrderWorker(orderId, cpOrderId);
    }

    @Override
    protected Dialog getHelpDialog() {
        // Created lazily on first use, then reused.
        if (helpDialog == null) {
            helpDialog = FusionPayManager.getInstance().getHelperDialog(this);
        }
        return helpDialog;
    }

    @Override
    protected String getWechatH5PayReferer() {
        // Returns the base URL stored under type 5 in the setting reply, or "" if the reply has
        // none, so the referer can be empty.
        return FusionUrlsManager.getInstance().getBaseUrl(5);
    }
}
