/*
 * The own-account pay plugin (GFSDKPlugin swaps it in when local_isl is "1"): the game's order
 * first becomes a platform order (Api.createOrder), whose order_no goes into the pay info; then
 * the user's coupons for that order are fetched (Api.getCoupons) and the order confirmation
 * (OrderConfirm) opens with them, where the user picks a coupon and confirms. A failed order
 * creation is shown by Api and ends the payment; without the coupon list the confirmation opens
 * with no coupons.
 */
package com.obvivan.sdkplugin;

import android.app.Activity;

import com.obvivan.framework.plugin.IPayPlugin;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.ui.OrderConfirm;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaYiPayPlugin extends IPayPlugin {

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
                fetchCoupons(payInfo);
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

    private void fetchCoupons(final GFPayInfo payInfo) {
        Api.getCoupons(payInfo.getOrderNo(), new Api.HttpCallback() {
            private JSONArray coupons = new JSONArray();

            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray list = jsonObject.optJSONArray("coupons");
                if (list != null) {
                    coupons = list;
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                coupons = jsonArray;
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                showOrderConfirm(payInfo, coupons);
            }
        });
    }

    private void showOrderConfirm(GFPayInfo payInfo, JSONArray coupons) {
        Activity activity = GFSDKPlugin.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            GfLogUtil.e("no activity for the order confirmation of " + payInfo.getOrderNo());
            return;
        }
        // A fresh dialog each time: onCreate reads the coupons and the order once.
        OrderConfirm.DestoryInstance();
        OrderConfirm orderConfirm = OrderConfirm.getInstance(activity);
        orderConfirm.setmCouponsJsonArr(coupons);
        orderConfirm.setGfPayInfo(payInfo);
        orderConfirm.show();
    }
}
