/*
 * The default pay plugin (GfPay.init): the game's order (cpOrderNo, amount, product...) first
 * becomes a platform order (Api.createOrder), whose order_no ProxyPluginSDK.pay then sends to
 * unionpay for the fusion payment. A failed order creation is shown by Api and ends the payment.
 */
package com.obvivan.sdkplugin;

import com.obvivan.framework.plugin.IPayPlugin;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class FusionPayPlugin extends IPayPlugin {

    @Override
    public void pay(final GFPayInfo payInfo) {
        Api.createOrder(payInfo, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String orderNo = jsonObject.optString("order_no");
                if (StringUtil.isEmpty(orderNo)) {
                    GfLogUtil.e("order without order_no: " + jsonObject);
                    return;
                }
                payInfo.setOrderNo(orderNo);
                ProxyPluginSDK.getInstance().pay(GFSDKPlugin.getInstance().getActivity(), payInfo);
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
            }
        });
    }
}
