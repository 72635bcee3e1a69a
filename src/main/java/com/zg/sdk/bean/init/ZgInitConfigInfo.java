/*
 * Holds configuration values that Gson maps from JSON through the SerializedName keys; each field
 * has a plain getter and setter with no validation, plus one derived check for phone auth. Several
 * Java names differ from their JSON keys, so search by the key when tracing where a value comes
 * from. The class has an implicit no-arg constructor, so a key missing from the JSON leaves the
 * field at its initializer or Java default: null for strings, 0 for ints, false for useNewPay.
 */
package com.zg.sdk.bean.init;

import com.google.gson.annotations.SerializedName;

public class ZgInitConfigInfo {
    /**
     * The annotation string decides which JSON key is read; renaming the Java field is harmless,
     * but changing the string changes the data source.
     */
    @SerializedName("xieyi_url")
    private String agreementUrl;
    @SerializedName("dark_logo")
    private String darkLogo;
    /**
     * Numeric flags such as dataPush are ints, so a missing key reads as 0.
     */
    @SerializedName("data_push")
    private int dataPush;
    /**
     * Read from the forget_url key even though the field is called kefuUrl; getKefuUrl returns
     * that value.
     */
    @SerializedName("forget_url")
    private String kefuUrl;
    @SerializedName("help_url")
    private String helpUrl;
    @SerializedName("hongbao")
    private int hongBao;
    /**
     * Unlike the other flags this is a String, so the JSON value is kept as text rather than
     * converted to a number.
     */
    @SerializedName("isdisplay")
    private String isDisplay;
    @SerializedName("left_logo")
    private String leftLogo;
    @SerializedName("light_logo")
    private String lightLogo;
    @SerializedName("login_logo")
    private String loginLogo;
    /**
     * Raw value behind both getPhoneAuth and isPhoneAuth.
     */
    @SerializedName("phone_auth")
    private int phoneAuth;
    @SerializedName("phone_login_cfg")
    private int phoneLoginCfg;
    /**
     * Read from the zhengce_url key.
     */
    @SerializedName("zhengce_url")
    private String policyUrl;
    @SerializedName("quick_register")
    private int quickRegister;
    @SerializedName("reg_auto_passwd_cfg")
    private int regAutoPwdCfg;//注册自动密码的方式
    @SerializedName("reg_ui_cfg")
    private int regUiCfg;//注册的UI形式
    @SerializedName("right_logo")
    private String rightLogo;
    @SerializedName("wx_app_name")
    private String wxAppName;
    @SerializedName("wx_code")
    private String wxCode;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("account_strategy")
    private int accountStrategy;
    /**
     * basePayUrl and payUrlNew are stored side by side; this class does not pick between them.
     */
    @SerializedName("pay_url")
    private String basePayUrl;//支付链接地址
    @SerializedName("pay_url_new")
    private String payUrlNew;//新的支付链接地址
    /**
     * The false initializer is what remains when use_new_pay is absent from the JSON.
     */
    @SerializedName("use_new_pay")
    private boolean useNewPay = false;//是否使用新的接口

    /**
     * The 0 initializers on these four ints match Java's default; they mark the fallback when the
     * key is missing.
     */
    @SerializedName("login_rw_permission_mode")
    private int loginRWPermissionMode = 0;//登陆默认权限获取模式

    @SerializedName("account_login_show_protocol")
    private int accountLoginShowUserAgreementProtocol = 0;//账户登陆时是否展示用户协议

    @SerializedName("phone_login_show_protocol")
    private int phoneLoginShowUserAgreementProtocol = 0; //电话登陆时是否展示用户协议

    @SerializedName("user_anti_addiction_limit_tip_type")
    private int userAntiAddictionLimitTipType = 0; // 防沉迷限制提示的类型

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public String getDarkLogo() {
        return darkLogo;
    }

    public void setDarkLogo(String darkLogo) {
        this.darkLogo = darkLogo;
    }

    public int getDataPush() {
        return dataPush;
    }

    public void setDataPush(int dataPush) {
        this.dataPush = dataPush;
    }

    public String getKefuUrl() {
        return kefuUrl;
    }

    public void setKefuUrl(String kefuUrl) {
        this.kefuUrl = kefuUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public int getHongBao() {
        return hongBao;
    }

    public void setHongBao(int hongBao) {
        this.hongBao = hongBao;
    }

    public String getIsDisplay() {
        return isDisplay;
    }

    public void setIsDisplay(String isDisplay) {
        this.isDisplay = isDisplay;
    }

    public String getLeftLogo() {
        return leftLogo;
    }

    public void setLeftLogo(String leftLogo) {
        this.leftLogo = leftLogo;
    }

    public String getLightLogo() {
        return lightLogo;
    }

    public void setLightLogo(String lightLogo) {
        this.lightLogo = lightLogo;
    }

    public String getLoginLogo() {
        return loginLogo;
    }

    public void setLoginLogo(String loginLogo) {
        this.loginLogo = loginLogo;
    }

    public int getPhoneAuth() {
        return phoneAuth;
    }

    public void setPhoneAuth(int phoneAuth) {
        this.phoneAuth = phoneAuth;
    }

    public int getPhoneLoginCfg() {
        return phoneLoginCfg;
    }

    public void setPhoneLoginCfg(int phoneLoginCfg) {
        this.phoneLoginCfg = phoneLoginCfg;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public void setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
    }

    public int getQuickRegister() {
        return quickRegister;
    }

    public void setQuickRegister(int quickRegister) {
        this.quickRegister = quickRegister;
    }

    public int getRegAutoPwdCfg() {
        return regAutoPwdCfg;
    }

    public void setRegAutoPwdCfg(int regAutoPwdCfg) {
        this.regAutoPwdCfg = regAutoPwdCfg;
    }

    public int getRegUiCfg() {
        return regUiCfg;
    }

    public void setRegUiCfg(int regUiCfg) {
        this.regUiCfg = regUiCfg;
    }

    public String getRightLogo() {
        return rightLogo;
    }

    public void setRightLogo(String rightLogo) {
        this.rightLogo = rightLogo;
    }

    public String getWxAppName() {
        return wxAppName;
    }

    public void setWxAppName(String wxAppName) {
        this.wxAppName = wxAppName;
    }

    public String getWxCode() {
        return wxCode;
    }

    public void setWxCode(String wxCode) {
        this.wxCode = wxCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getAccountStrategy() {
        return accountStrategy;
    }

    public void setAccountStrategy(int accountStrategy) {
        this.accountStrategy = accountStrategy;
    }

    /**
     * Only the value 1 counts as true; for example phone_auth 0 or 2 both give false.
     */
    public boolean isPhoneAuth() {
        return phoneAuth == 1;
    }

    public String getBasePayUrl() {
        return basePayUrl;
    }

    public void setBasePayUrl(String basePayUrl) {
        this.basePayUrl = basePayUrl;
    }

    public String getPayUrlNew() {
        return payUrlNew;
    }

    public void setPayUrlNew(String payUrlNew) {
        this.payUrlNew = payUrlNew;
    }

    /**
     * Returns the stored flag as is; choosing between the two pay URLs happens outside this class.
     */
    public boolean isUseNewPay() {
        return useNewPay;
    }

    public void setUseNewPay(boolean useNewPay) {
        this.useNewPay = useNewPay;
    }

    /**
     * Returns the raw mode number; no range is checked here.
     */
    public int getLoginRWPermissionMode() {
        return loginRWPermissionMode;
    }

    public void setLoginRWPermissionMode(int loginRWPermissionMode) {
        this.loginRWPermissionMode = loginRWPermissionMode;
    }

    public int getAccountLoginShowUserAgreementProtocol() {
        return accountLoginShowUserAgreementProtocol;
    }

    public void setAccountLoginShowUserAgreementProtocol(int accountLoginShowUserAgreementProtocol) {
        this.accountLoginShowUserAgreementProtocol = accountLoginShowUserAgreementProtocol;
    }

    public int getPhoneLoginShowUserAgreementProtocol() {
        return phoneLoginShowUserAgreementProtocol;
    }

    public void setPhoneLoginShowUserAgreementProtocol(int phoneLoginShowUserAgreementProtocol) {
        this.phoneLoginShowUserAgreementProtocol = phoneLoginShowUserAgreementProtocol;
    }

    public int getUserAntiAddictionLimitTipType() {
        return userAntiAddictionLimitTipType;
    }

    /**
     * Like every setter here, this assigns without range checks, so any int, negative ones
     * included, is stored as given.
     */
    public void setUserAntiAddictionLimitTipType(int userAntiAddictionLimitTipType) {
        this.userAntiAddictionLimitTipType = userAntiAddictionLimitTipType;
    }
}
