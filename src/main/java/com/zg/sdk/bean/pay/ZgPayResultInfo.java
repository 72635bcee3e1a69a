/*
 * Plain mutable holder for a payment outcome: the order id plus amount, type, equalDate and money,
 * all as strings. No field carries a SerializedName, so any Gson mapping would use the field names
 * themselves as JSON keys.
 */
package com.zg.sdk.bean.pay;

/**
 * 支付结果: 游戏订单号和订单查询返回的金额信息
 */
public class ZgPayResultInfo {

    private String orderId;
    private String amount;
    private String type;
    private String equalDate;
    private String money;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEqualDate() {
        return equalDate;
    }

    public void setEqualDate(String equalDate) {
        this.equalDate = equalDate;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
