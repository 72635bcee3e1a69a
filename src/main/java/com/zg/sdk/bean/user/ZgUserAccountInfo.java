/*
 * Locally saved account and password pair. The password serializes under the short key "p", so
 * stored JSON and this mapping must agree on that key. Only the password can be changed after
 * construction.
 */
package com.zg.sdk.bean.user;

import com.google.gson.annotations.SerializedName;

/**
 * 本地保存的账号
 */
public class ZgUserAccountInfo {

    @SerializedName("account")
    private String account;
    @SerializedName("p")
    private String password;

    public ZgUserAccountInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
