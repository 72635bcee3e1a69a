/*
 * Gson-mapped real-name verification response. An absent age key leaves age at 0 and an absent
 * status leaves it null.
 */
package com.zg.sdk.bean.user;

import com.google.gson.annotations.SerializedName;

/**
 * 实名认证结果
 */
public class ZgRealNameResultInfo {

    /**
     * "1" 表示已实名
     */
    @SerializedName("real_name_status")
    private String realNameStatus;
    @SerializedName("age")
    private int age;

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public int getAge() {
        return age;
    }
}
