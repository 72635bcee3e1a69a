/*
 * Gson-mapped user record returned by login and register: uid, name, password, phone, token,
 * real-name status with age, and two values that steer prompts after login. Phone, password,
 * real-name status and age have setters, so later steps can update the object in place. uid, name,
 * token and both configs are read-only once parsed. Absent JSON keys leave the ints at 0, which
 * reads as "no prompt" for loginRealNameConfig and as "no tip" for the risk-tips mode.
 * riskTipsConfig itself stays null when its key is absent, so callers must check it before reading
 * mode or showType.
 */
package com.zg.sdk.bean.user;

import com.google.gson.annotations.SerializedName;

/**
 * 登录/注册成功后服务端下发的用户信息
 */
public class ZgUserInfo {

    @SerializedName("uid")
    private String userId;
    /**
     * 登录名, 保存到本地账号列表用于自动登录
     */
    @SerializedName("uname")
    private String name;
    @SerializedName("password")
    private String password;
    /**
     * 登录凭证, 渠道把它交给融合服务端验证
     */
    @SerializedName("token")
    private String token;
    @SerializedName("phone")
    private String phone;
    /**
     * 实名状态, "1" 表示已实名
     */
    @SerializedName("real_name_status")
    private String realNameStatus;
    @SerializedName("age")
    private int age;
    /**
     * 登录后的实名弹窗: 0 不弹, 1 强制, 2 可跳过
     */
    @SerializedName("login_real_name_config")
    private int loginRealNameConfig;
    @SerializedName("risk_tips_config")
    private RiskTipsConfig riskTipsConfig;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(String realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getLoginRealNameConfig() {
        return loginRealNameConfig;
    }

    public RiskTipsConfig getRiskTipsConfig() {
        return riskTipsConfig;
    }

    /**
     * 绑定手机的风险提示配置
     */
    public static class RiskTipsConfig {
        /**
         * 0 不提示, 1 可跳过, 2 强制
         */
        @SerializedName("mode")
        private int mode;
        /**
         * 1 每次都提示, 其他值每天一次
         */
        @SerializedName("show_type")
        private int showType;

        public int getMode() {
            return mode;
        }

        public int getShowType() {
            return showType;
        }
    }
}
