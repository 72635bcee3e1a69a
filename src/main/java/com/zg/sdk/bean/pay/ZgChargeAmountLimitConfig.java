/*
 * Gson-mapped prompt for the per-charge amount limit. mode selects the behaviour and title and msg
 * are its text. An absent mode key leaves mode at 0.
 */
package com.zg.sdk.bean.pay;

import com.google.gson.annotations.SerializedName;

/**
 * 单笔充值限额的提示配置, mode 取值见 IPayConstant.CHARGE_AMOUNT_LIMIT_MODE
 */
public class ZgChargeAmountLimitConfig {

    @SerializedName("mode")
    private int mode;
    @SerializedName("title")
    private String title;
    @SerializedName("msg")
    private String msg;

    public int getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }
}
