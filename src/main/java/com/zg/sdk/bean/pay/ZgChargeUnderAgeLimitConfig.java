/*
 * Gson-mapped under-age charge restriction. type picks the restriction and title and msg are its
 * prompt text. Absent keys leave type at 0 and the strings null.
 */
package com.zg.sdk.bean.pay;

import com.google.gson.annotations.SerializedName;

/**
 * 未成年充值限制配置, type 取值见 IPayConstant.CHARGE_UNDER_AGE_LIMIT_TYPE
 */
public class ZgChargeUnderAgeLimitConfig {

    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;
    @SerializedName("msg")
    private String msg;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }
}
