/*
 * Gson-mapped data of a charge-check response: an int real-name setting plus nested amount and
 * under-age configs. ZgPayErrorList.parseChargeCheckResult checks only that this whole object is
 * non-null. Absent keys leave the int at 0 and the nested configs null, so callers must check each
 * config for null.
 */
package com.zg.sdk.bean.pay;

import com.google.gson.annotations.SerializedName;

/**
 * 充值检查的结果: 三个充值限制的配置
 */
public class ZgChargeCheckResultInfo {

    /**
     * 取值见 IPayConstant.CHARGE_REAL_NAME_CONFIG_TYPE
     */
    @SerializedName("charge_real_name_config")
    private int chargeRealNameConfig;
    @SerializedName("charge_amount_limit_config")
    private ZgChargeAmountLimitConfig chargeAmountLimitConfig;
    @SerializedName("charge_underage_config")
    private ZgChargeUnderAgeLimitConfig chargeUnderageConfig;

    public int getChargeRealNameConfig() {
        return chargeRealNameConfig;
    }

    public ZgChargeAmountLimitConfig getChargeAmountLimitConfig() {
        return chargeAmountLimitConfig;
    }

    public ZgChargeUnderAgeLimitConfig getChargeUnderageConfig() {
        return chargeUnderageConfig;
    }
}
