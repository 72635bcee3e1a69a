/*
 * Platform settings and session state. loadConfig reads obvivan_Config.json (the cache copy wins
 * over the packaged asset), puts every data.login_sdk.extr entry into PlatformConfig and fills the
 * HH_* statics. The other statics are written by init (channel package config) and login.
 */
package com.obvivan.framework;

import android.content.Context;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.utils.FileUtil;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Settings and session state live in public statics shared across the process, while the init flag
 * sits on the single instance from getInstance. Within this class only loadConfig writes the HH_*
 * statics.
 */
public class GfSDKConfig {
    public static final String CONFIG_FILE = "obvivan_Config.json";

    public static String HH_SDK_HOST = "";
    public static String HH_GAME_ID = "";
    /**
     * This is kept as the text "false", or as whatever string the config holds; it is not parsed
     * into a boolean here.
     */
    public static String HH_USE_AD_CHANNEL = "false";
    public static String HH_CHANNEL_PACKAGE_ID = "";
    public static String HH_PAYMENT_AGENT = "";
    public static String HH_VERSION = "";

    public static boolean OBVIVAN_LOG_WRITE_DEBUG = false;
    public static JSONObject OBVIVAN_INITDATA;
    public static JSONObject OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA;

    public static boolean isLogin = false;
    public static boolean isNetwork = false;
    public static boolean isLoginCert = false;
    public static boolean isForceCert = false;
    public static boolean isShowGamePrivacy = false;
    public static boolean isShowBindPhone = false;
    public static String sNewUid = "";
    public static String sUserName = "";
    public static String loginLogo = "";
    public static String floatLogo = "";

    public static GFGameRoleInfo setGameRoleInfo;
    public static GFGameRoleInfo gameRoleInfo;

    private static final GfSDKConfig sInstance = new GfSDKConfig();
    /**
     * volatile, so a value written by setIsInit on one thread is seen by isInit on another.
     */
    private volatile boolean init = false;

    public static GfSDKConfig getInstance() {
        return sInstance;
    }

    /**
     * Copies every extr entry into PlatformConfig, then refreshes the HH_* statics from it. If the
     * text is missing or cannot be parsed, it logs and returns, leaving the statics as they were.
     * Entries copied before a failure stay in PlatformConfig.
     */
    public void loadConfig(Context context) {
        String json = FileUtil.readFileToString(context, CONFIG_FILE);
        if (json == null) {
            GfLogUtil.e(CONFIG_FILE + " not found");
            return;
        }
        try {
            // Each step uses getJSONObject, so a missing data, login_sdk or extr object throws and
            // ends in the catch below.
            JSONObject extr = new JSONObject(json).getJSONObject("data").getJSONObject("login_sdk").getJSONObject("extr");
            Iterator<String> keys = extr.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers and booleans into their text, so an extr value of 1 is
                // stored as "1".
                PlatformConfig.getInstance().setData(key, extr.optString(key));
            }
        } catch (Exception e) {
            GfLogUtil.e(CONFIG_FILE + " unreadable: " + e);
            return;
        }
        // The statics are read back through getData, not from extr directly, so the defaults given
        // here apply wherever getData finds no usable value; HH_USE_AD_CHANNEL then reads "false".
        PlatformConfig config = PlatformConfig.getInstance();
        HH_SDK_HOST = config.getData("HH_SDK_HOST", "");
        HH_GAME_ID = config.getData("HH_GAME_ID", "");
        HH_USE_AD_CHANNEL = config.getData("HH_USE_AD_CHANNEL", "false");
        HH_CHANNEL_PACKAGE_ID = config.getData("HH_CHANNEL_PACKAGE_ID", "");
        HH_PAYMENT_AGENT = config.getData("HH_PAYMENT_AGENT", "");
        HH_VERSION = config.getData("HH_VERSION", "");
    }

    public boolean isInit() {
        return init;
    }

    public void setIsInit(boolean init) {
        this.init = init;
    }

    /**
     * Writes the static isLogin, so the value is shared across the process rather than held on
     * this instance.
     */
    public void setIsLogin(boolean login) {
        isLogin = login;
    }
}
