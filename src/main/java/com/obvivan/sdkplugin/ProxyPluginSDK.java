/*
 * Connects the game-facing GF callbacks to FusionSdk. Lifecycle calls are forwarded to FusionSdk,
 * and login, payment, logout, exit and role reporting each run a FusionSdk worker whose outcome
 * becomes callback codes. Login has two stages: the FusionSdk login yields signed fields that are
 * posted through Api.unionlogin, and only that server reply produces the success code 100. Payment
 * also has two stages: Api.unionpay fetches order parameters, which doPay feeds into a FusionSdk
 * pay worker. onCreate must run first, since it stores the activity and registers the global
 * logout and user-switch listeners.
 */
package com.obvivan.sdkplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;
import com.obvivan.sdkplugin.sdkimpl.Logger;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.bean.submit.FusionSubmitDataInfo;
import com.zg.fusion.FusionSdk;
import com.zg.fusion.bean.user.FusionUserInfo;
import com.zg.fusion.constant.EFusionGlobalLogoutReason;
import com.zg.fusion.interfaces.global.IFusionGlobalLogoutListener;
import com.zg.fusion.interfaces.global.IFusionUserSwitchListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fusion方法实现类
 */
public class ProxyPluginSDK {
    public String TAG = ProxyPluginSDK.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static ProxyPluginSDK instance;

    private GFCallback<GFPayInfo> payCallback;
    private GFCallback<GFUserInfo> loginCallback;
    private GFCallback<String> logoutCallback;
    private GFExitListener mGFExitListener;

    /**
     * Empty until a login or user switch succeeds, and reset to empty on a successful logout.
     * setGameRoleInfo sends it with every role report, so reports made before login carry an empty
     * id.
     */
    private String currentUserId = "";

    /**
     * Set only by onCreate. initSDK and the unionLogin call inside login depend on it.
     */
    private Activity gameActivity;

    private ProxyPluginSDK() {
    }

    public static ProxyPluginSDK getInstance() {
        if (instance == null) {
            instance = new ProxyPluginSDK();
        }
        return instance;
    }

    public void applicationOnCreate(Context applicationContext) {
        init(applicationContext);
    }

    public void init() {
    }

    public void init(Context applicationContext) {
    }

    /**
     * Must precede login: the activity is stored before FusionSdk's onCreate and the init worker
     * use it.
     */
    public void onCreate(Activity activity) {
        gameActivity = activity;
        FusionSdk.getInstance().onCreate(gameActivity);
        initSDK();
    }

    private void initSDK() {
        // The init result is only logged, so a failed init raises no callback to the game.
        FusionSdk.getInstance()
                .initWorker(gameActivity)
                .onSuccess(data -> {
                    Log.d(TAG, "init onSuccess: ");
                })
                .onFailed((code, msg) -> {
                    Log.d(TAG, "init onFail: code : " + code + " msg : " + msg);
                })
                .work();
        // Every global logout from FusionSdk, whatever its reason, is reported to the game as code
        // 101 with an empty message. currentUserId is not cleared on this path.
        FusionSdk.getInstance().setGlobalLogoutListener(new IFusionGlobalLogoutListener() {
            @Override
            public void onGlobalLogout(EFusionGlobalLogoutReason reason, String detailCode, String detailNote) {
                Log.d(TAG, "logoutSuccess: reason : " + reason + " code : " + detailCode + " note : " + detailNote);
                if (logoutCallback != null) {
                    logoutCallback.callback(101, "");
                }
                switch (reason) {
                    default: {
                        break;
                    }
                }
            }
        });
        // A switched account replaces currentUserId and is also reported as code 101, the same
        // code used for logout.
        FusionSdk.getInstance().setUserSwitchListener(new IFusionUserSwitchListener() {
            @Override
            public void onUserSwitchSuccess(FusionUserInfo fusionUserInfo) {
                currentUserId = fusionUserInfo.getUserId();
                if (logoutCallback != null) {
                    logoutCallback.callback(101, "");
                }
            }
        });

    }

    public void initChannelSDK() {
    }

    public void onNewIntent(Activity activity, Intent intent) {
        FusionSdk.getInstance().onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FusionSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onPause(Activity activity) {
        FusionSdk.getInstance().onPause(activity);
    }

    public void onDestroy(Activity activity) {
        FusionSdk.getInstance().onDestroy(activity);
    }

    public void onStop(Activity activity) {
        FusionSdk.getInstance().onStop(activity);
    }

    public void onStart(Activity activity) {
        FusionSdk.getInstance().onStart(activity);
    }

    public void onResume(Activity activity) {
        FusionSdk.getInstance().onResume(activity);
    }

    public void onRestart(Activity activity) {
        FusionSdk.getInstance().onRestart(activity);
    }

    /**
     * The three callbacks may stay null. Every use below checks for null, so results arriving
     * before registration are dropped.
     */
    public void setLoginCallback(GFCallback<GFUserInfo> loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setLogoutCallback(GFCallback<String> logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public void setPayCallback(GFCallback<GFPayInfo> payCallback) {
        this.payCallback = payCallback;
    }

    /**
     * Success passes the signed FusionSdk fields to unionLogin, which produces code 100. A failure
     * here is reported as code 101 through logoutCallback, not through loginCallback.
     */
    public void login(Activity activity) {
        FusionSdk.getInstance()
                .loginWorker(activity)
                .onSuccess(info -> {
                    String userId = info.getUserId();
                    currentUserId = userId;
                    String newSign = info.getNewSign();
                    String timestamp = info.getTimestamp();
                    String cpExt = info.getCpExt();
                    String guid = info.getGuid();
                    // The values from these getters are discarded.
                    info.getChannelId();
                    info.getChannelVersion();
                    info.getPackageId();
                    info.getAge();
                    info.getChannelExInfo();

                    /**
                     *  联运登陆
                     */
                    unionLogin(gameActivity, guid, cpExt, timestamp, userId, newSign);

                    Log.d(TAG, "onLoginSuccess: info : " + info);
                })
                .onFailed((code, msg) -> {
                    Log.d(TAG, "onLoginFailed: code : " + code + " msg : " + msg);
                    if (logoutCallback != null) {
                        logoutCallback.callback(101, "");
                    }
                })
                .work();
    }

    /**
     * Packs the five signed login fields into JSON for Api.unionlogin. On success the reply's
     * user_id and cp_token become a GFUserInfo; optString gives "" for a missing key. A server
     * failure, or an exception while building the request, is reported as code 101. Array replies
     * and onResponse are ignored.
     */
    private void unionLogin(Activity activity, String guid, String cpExt, String timestamp, String userId, String newSign) {
        try {
            JSONObject json = new JSONObject();
            json.put("guid", guid);
            json.put("cp_ext", cpExt);
            json.put("timestamp", timestamp);
            json.put("user_id", userId);
            json.put("new_sign", newSign);
            Api.unionlogin("xingyou", json.toString(), new Api.HttpCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (loginCallback != null) {
                        GFUserInfo info = new GFUserInfo(jsonObject.optString("user_id"), jsonObject.optString("cp_token"));
                        loginCallback.callback(100, info);
                        Logger.log("loginCallback=" + loginCallback + " userId=" + info.userId);
                    }
                }

                @Override
                public void onSuccess(JSONArray jsonArray) {

                }

                @Override
                public void onFail() {
                    if (logoutCallback != null) {
                        logoutCallback.callback(101, "");
                    }
                }

                @Override
                public void onResponse() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (logoutCallback != null) {
                logoutCallback.callback(101, "");
            }
        }

    }

    /**
     * Only the order number is sent. The server's JSON object reply supplies every payment field,
     * and a failed request is reported to the pay callback as code 101.
     */
    public void pay(Activity activity, GFPayInfo info) {
        Api.unionpay("xingyou", info.getOrderNo(), new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                doPay(activity, info, jsonObject);
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFail() {
                if (payCallback != null) {
                    payCallback.callback(101, info);
                }
            }

            @Override
            public void onResponse() {

            }
        });
    }

    /**
     * Maps the server reply key by key into CommonPayParamInfo. Some missing keys have defaults:
     * BuyNum 1, Ratio 10, ServerId "1", Per_price 0. Plain optString and optLong give "" and 0.
     */
    private void doPay(Activity activity, GFPayInfo info, JSONObject jsonObject) {
        CommonPayParamInfo paramInfo = new CommonPayParamInfo();
        paramInfo.setBuyNum(jsonObject.optInt("BuyNum", 1));
        paramInfo.setCallBackUrl(jsonObject.optString("CallBackUrl", ""));
        paramInfo.setExtension(jsonObject.optString("Extension", ""));
        paramInfo.setOrderId(jsonObject.optString("OrderId", ""));
        paramInfo.setPartyName(jsonObject.optString("PartyName"));
        paramInfo.setPer_price(jsonObject.optInt("Per_price", 0));
        paramInfo.setProductDesc(jsonObject.optString("ProductDesc", ""));
        paramInfo.setProductId(jsonObject.optString("ProductId"));
        paramInfo.setProductName(jsonObject.optString("ProductName", ""));
        paramInfo.setRatio(jsonObject.optInt("Ratio", 10));
        paramInfo.setRemainCoinNum(jsonObject.optInt("RemainCoinNum", 0));
        paramInfo.setRoleId(jsonObject.optString("RoleId", ""));
        paramInfo.setRoleName(jsonObject.optString("RoleName", ""));
        paramInfo.setServerId(jsonObject.optString("ServerId", "1"));
        paramInfo.setServerName(jsonObject.optString("ServerName"));
        paramInfo.setTime(jsonObject.optLong("Time"));
        paramInfo.setTotalPrice(jsonObject.optLong("TotalPrice"));
        // Vip is read as an int and turned into a string: {"Vip":3} gives "3", and a missing key
        // gives "0".
        paramInfo.setVip("" + jsonObject.optInt("Vip"));

        // A paid order reaches the pay callback as code 100, any failure as 101.
        FusionSdk.getInstance()
                .payWorker(activity, paramInfo)
                .onSuccess(fusionPayInfo -> {
                    String orderId = fusionPayInfo.getOrderId();
                    Log.d(TAG, "pay: success orderId : " + orderId);
                    if (payCallback != null) {
                        payCallback.callback(100, info);
                    }
                })
                .onFailed((code, msg) -> {
                    Log.e(TAG, "onFailed: code:" + code + " msg : " + msg);
                    if (payCallback != null) {
                        payCallback.callback(101, info);
                    }
                })
                .work();
    }

    /**
     * Only a successful logout reports code 101 and clears currentUserId. A failure is only logged
     * and keeps the user id.
     */
    public void logout(Activity activity) {
        FusionSdk.getInstance()
                .logoutWorker(activity)
                .onSuccess(data -> {

                    Log.d(TAG, "logoutSuccess");
                    if (logoutCallback != null) {
                        logoutCallback.callback(101, "");
                    }
                    currentUserId = "";
                })
                .onFailed((code, msg) -> {
                    Log.d(TAG, "logoutFailed: code: " + code + " msg: " + msg);
                })
                .work();
    }

    /**
     * When FusionSdk offers an exit dialog, both success and failure call onExit. Otherwise
     * onNoExitProvide is called. A null listener is skipped on every path.
     */
    public void exit(Activity activity, GFExitListener exitListener) {
        mGFExitListener = exitListener;
        if (FusionSdk.getInstance().showExitDialog()) {
            FusionSdk.getInstance()
                    .exitWorker(activity)
                    .onSuccess(v -> {
                        if (exitListener != null) {
                            exitListener.onExit();
                        }
                    })
                    .onFailed((code, msg) -> {
                        Log.d(TAG, "exit failed code: " + code + " msg:" + msg);
                        if (exitListener != null) {
                            exitListener.onExit();
                        }
                    })
                    .work();
        } else {
            if (exitListener != null) {
                exitListener.onNoExitProvide();
            }
        }
    }


    /**
     * Zone id and name map to server id and name. Fields the game does not supply get fixed
     * values: "0" for ids and numbers, "无" for names, and "女" for gender.
     */
    public void setGameRoleInfo(GFGameRoleInfo gameRoleInfo) {
        Logger.log("setGameRoleInfo " + gameRoleInfo);
        FusionSubmitDataInfo.Builder builder = new FusionSubmitDataInfo.Builder()
                .setServerId(gameRoleInfo.getZoneId())
                .setServerName(gameRoleInfo.getZoneName())
                .setRoleId(gameRoleInfo.getRoleId())
                .setRoleName(gameRoleInfo.getName())
                .setRoleLevel(gameRoleInfo.getLevel())
                .setProfessionId("0")
                .setProfession("无")
                .setPower("0")
                .setVip("0")
                .setRoleGender("女")
                .setPayTotal("0");

        builder.setRemainCoinNum(0);
        builder.setPartyId("0")
                .setPartyName("无")
                .setPartyRoleId("0")
                .setPartyRoleName("无");
        // Type 2 also stamps the creation time, and type 4 the level-up time, both in epoch
        // seconds (for example, 5250 ms becomes 5 s by integer division). Types 1, 3 and 5 set
        // only the data type. Any other type leaves it unset.
        if (gameRoleInfo.getType() == 2) {
            builder.setDataType(2);
            builder.setRoleCreateTime(System.currentTimeMillis() / 1000);
        } else if (gameRoleInfo.getType() == 4) {
            builder.setDataType(4);
            builder.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
        } else if (gameRoleInfo.getType() == 3) {
            builder.setDataType(3);
        } else if (gameRoleInfo.getType() == 5) {
            builder.setDataType(5);
        } else if (gameRoleInfo.getType() == 1) {
            builder.setDataType(1);
        }

        builder.setBanlance("0");
        HashMap<String, String> spare = new HashMap<>();
        spare.put("reincamation", "0");
        builder.setSpare(spare);
        builder.setFriendShip("无");

        // Uses GFSDKPlugin's activity rather than gameActivity. The report result is ignored
        // either way.
        FusionSdk.getInstance()
                .submitDataWorker(GFSDKPlugin.getInstance().getActivity(), builder.build(), currentUserId)
                .onSuccess(data -> {

                })
                .onFailed((code, msg) -> {


                })
                .work();
    }

    /**
     * Permission results are routed through GFSDKPlugin's current activity, not an activity passed
     * in.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FusionSdk.getInstance().onRequestPermissionsResult(GFSDKPlugin.getInstance().getActivity(), requestCode, permissions, grantResults);
    }

    /**
     * Like permission results, configuration changes use GFSDKPlugin's activity.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        FusionSdk.getInstance().onConfigurationChanged(GFSDKPlugin.getInstance().getActivity(), newConfig);
    }

    public void attachBaseContext(Context base) {
    }
}
