package com.zg.sdk.bean.user;

import com.google.gson.annotations.SerializedName;

/**
 * 本地保存的账号
 */
public class ZgUserAccountInfo {

    @SerializedName("account")
    private String account;
    @SerializedName("p")
    private String p;

    public ZgUserAccountInfo(String account, String password) {
        this.account = account;
        this.p = password;
    }

    public String getAccount() {
        return account;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
