package com.obvivan.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.bean.UserBaseInfo;

/**
 * 当前登录会话：访问令牌、社区（official）令牌和账号资料。
 */
public class UserManager {
    private static UserManager sInstance;

    private LoginToken mLoginToken;
    private UserBaseInfo mUserBaseInfo;
    private String mOfficialToken;
    /**
     * 社区令牌过期时间（毫秒时间戳）。
     */
    private long mOfficialTokenExpireAt;

    public static synchronized UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    /**
     * 登录、注册或扫码登录成功后保存会话，并把登录状态写进 GfSDKConfig（心跳和订单页读取）。
     */
    public synchronized void onLoginSuccess(Context context, String username, String password, String userId, LoginToken loginToken) {
        mLoginToken = loginToken;
        mUserBaseInfo = null;
        mOfficialToken = null;
        mOfficialTokenExpireAt = 0;
        GfSDKConfig.sNewUid = userId;
        if (!TextUtils.isEmpty(username)) {
            GfSDKConfig.sUserName = username;
        }
        GfSDKConfig.getInstance().setIsLogin(true);
        Logger.log("onLoginSuccess userId=" + userId);
    }

    public synchronized void logout() {
        mLoginToken = null;
        mUserBaseInfo = null;
        mOfficialToken = null;
        mOfficialTokenExpireAt = 0;
        GfSDKConfig.getInstance().setIsLogin(false);
    }

    public synchronized boolean isLogin() {
        return mLoginToken != null && !TextUtils.isEmpty(mLoginToken.getAccessToken());
    }

    public synchronized String getAccessToken() {
        return mLoginToken == null ? "" : mLoginToken.getAccessToken();
    }

    public synchronized String getOfficialToken() {
        return mOfficialToken;
    }

    /**
     * 由社区令牌交换接口调用；expireAt 为毫秒时间戳。
     */
    public synchronized void setOfficialToken(String officialToken, long expireAt) {
        mOfficialToken = officialToken;
        mOfficialTokenExpireAt = expireAt;
    }

    public synchronized boolean isOfficailTokenExpire() {
        return TextUtils.isEmpty(mOfficialToken) || System.currentTimeMillis() >= mOfficialTokenExpireAt;
    }

    public synchronized UserBaseInfo getUserBaseInfo() {
        return mUserBaseInfo;
    }

    public synchronized void setUserBaseInfo(UserBaseInfo userBaseInfo) {
        mUserBaseInfo = userBaseInfo;
    }
}
