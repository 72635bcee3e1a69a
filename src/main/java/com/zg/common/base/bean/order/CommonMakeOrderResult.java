/*
 * Read-only Gson mapping of an order reply: it exposes the platform order id and turns the integer
 * switch flag into a boolean.
 */
package com.zg.common.base.bean.order;

import com.google.gson.annotations.SerializedName;

/**
 * 下单结果（make_order 返回的 data）
 */
public class CommonMakeOrderResult {

    /**
     * 平台订单号
     */
    @SerializedName("order_id")
    private String orderId;

    /**
     * 1 : 切换到平台的 H5 支付（切支付）
     */
    @SerializedName("is_cut_pay")
    private int cutPay;

    public String getOrderId() {
        return orderId;
    }

    /**
     * Only exactly 1 counts. A value of 0, a missing field or any other number gives false.
     */
    public boolean isCutPay() {
        return cutPay == 1;
    }
}
