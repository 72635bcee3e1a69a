/*
 * Result of a finished payment: the game's order id and what the order check reported (amount,
 * pay type, date, money).
 */
package com.zg.fusion.bean.pay;

public class FusionPayResultInfo {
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

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEqualDate(String equalDate) {
        this.equalDate = equalDate;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    @Override
    public String toString() {
        return "FusionPayResultInfo{orderId='" + orderId + "', amount='" + amount + "', type='" + type
                + "', equalDate='" + equalDate + "', money='" + money + "'}";
    }
}
