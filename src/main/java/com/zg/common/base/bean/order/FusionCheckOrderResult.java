/*
 * Gson mapping of an order-query reply. The state code decides the outcome through paySuccess and
 * unNotify, and any other value is left for the caller to treat as a failure. The remaining fields
 * are kept as raw strings and are not parsed.
 */
package com.zg.common.base.bean.order;

import com.google.gson.annotations.SerializedName;

/**
 * 查询订单结果（check_h5 返回的 data）
 */
public class FusionCheckOrderResult {

    /**
     * 订单状态：已支付
     */
    public static final int STATE_PAY_SUCCESS = 1;
    /**
     * 订单状态：尚未收到支付通知
     */
    public static final int STATE_UN_NOTIFY = 0;

    /**
     * 订单状态，其余取值为支付失败，见 CommonPayErrorList.parseCheckOrderState
     */
    @SerializedName("state")
    private int state;
    @SerializedName("amount")
    private String amount;
    @SerializedName("type")
    private String type;
    @SerializedName("equal_date")
    private String equalDate;
    @SerializedName("money")
    private String money;

    public boolean paySuccess() {
        return state == STATE_PAY_SUCCESS;
    }

    /**
     * A reply with no state field leaves state at its default of 0. In that case unNotify returns
     * true, so the order reads as still waiting rather than failed.
     */
    public boolean unNotify() {
        return state == STATE_UN_NOTIFY;
    }

    public int getState() {
        return state;
    }

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getEqualDate() {
        return equalDate;
    }

    public String getMoney() {
        return money;
    }
}
