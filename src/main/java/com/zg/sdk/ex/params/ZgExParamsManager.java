/*
 * Holds one map of extra string parameters handed to the SDK and reads fixed keys from it through
 * getters on a single lazily created instance. initExParams must run before the getters are
 * useful, since every getter returns null while the map is unset.
 */
package com.zg.sdk.ex.params;

import java.util.Map;

/**
 * 传给 SDK 的扩展参数的统一管理类
 */
public class ZgExParamsManager {

    /**
     * Each key below is looked up by exactly one getter in the map passed to initExParams.
     */
    public static final String KEY_HONGBAO_URL = "hongbao_url";
    public static final String KEY_USER_CENTER_URL = "user_center_url";
    public static final String KEY_GAME_NAME = "key_game_name";
    public static final String KEY_CHANNEL_NAME = "key_channel_name";
    public static final String KEY_CHANNEL_ID = "key_channel_id";

    /**
     * H5 支付时由游戏方提供的、给微信使用的参数
     */
    public static final String KEY_WECHAT_H5_PAY_REFERER = "key_wechat_h5_pay_referer";

    /**
     * Stays null until initExParams runs; the caller's map object itself is kept, so later changes
     * to that map show through the getters.
     */
    private Map<String, String> exParams;

    private ZgExParamsManager() {
    }

    public void initExParams(Map<String, String> params) {
        this.exParams = params;
    }

    /**
     * 获取红包链接地址
     */
    public String getHongBaoUrl() {
        // The emptiness check returns the same null an empty map's lookup would, so the result is
        // null for an unset map, an empty map, or a missing key.
        if (exParams != null && !exParams.isEmpty()) {
            return exParams.get(KEY_HONGBAO_URL);
        }
        return null;
    }

    /**
     * 获取用户中心链接地址
     */
    public String getUserCenterUrl() {
        if (exParams != null && !exParams.isEmpty()) {
            return exParams.get(KEY_USER_CENTER_URL);
        }
        return null;
    }

    /**
     * 直接获取游戏名
     */
    public String getGameName() {
        if (exParams == null) {
            return null;
        }
        return exParams.get(KEY_GAME_NAME);
    }

    /**
     * 直接获取渠道名
     */
    public String getChannelName() {
        if (exParams == null) {
            return null;
        }
        return exParams.get(KEY_CHANNEL_NAME);
    }

    public String getChannelId() {
        if (exParams == null) {
            return null;
        }
        return exParams.get(KEY_CHANNEL_ID);
    }

    /**
     * H5 支付时由游戏方提供的、给微信使用的参数
     */
    public String getWechatH5PayReferer() {
        if (exParams == null) {
            return null;
        }
        return exParams.get(KEY_WECHAT_H5_PAY_REFERER);
    }

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call, which the
     * JVM does only once even under concurrent calls.
     */
    private static final class Holder {
        private static final ZgExParamsManager instance = new ZgExParamsManager();
    }

    public static ZgExParamsManager getInstance() {
        return ZgExParamsManager.Holder.instance;
    }
}
