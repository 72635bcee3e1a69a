/*
 * Gson-mapped verification-code result. codeSign and the String timeout are sent back as request
 * parameters exactly as received.
 */
package com.zg.sdk.bean.user.login;

import com.google.gson.annotations.SerializedName;

/**
 * 发送验证码的结果, 登录/注册/绑定时原样带回
 */
public class ZgSendCodeResultInfo {

    @SerializedName("code_sign")
    private String codeSign;
    @SerializedName("timeout")
    private String timeout;

    public String getCodeSign() {
        return codeSign;
    }

    public String getTimeout() {
        return timeout;
    }
}
