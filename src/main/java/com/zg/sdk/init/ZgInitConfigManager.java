/*
 * Keeps the init configuration in two places: a JSON copy in the SDK key-value store under one
 * fixed key, and an in-memory field on the singleton. The static save and load methods never touch
 * that field, so a copy read from storage becomes current only once init is called with it.
 */
package com.zg.sdk.init;

import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.utils.ZgSP;

/**
 * 初始化配置管理: 本地缓存(网络失败时回退使用)和当前生效的配置
 */
public class ZgInitConfigManager {

    private static final String KEY_INIT_CONFIG = "key_zg_init_config";

    /**
     * Volatile so a config set by init on one thread is seen by readers on other threads.
     */
    private volatile ZgInitConfigInfo config;

    /**
     * 保存到本地; 空配置不覆盖已有的缓存
     */
    public static void saveToLocal(ZgInitConfigInfo info) {
        // A null info returns early, so the last stored copy is kept rather than erased.
        if (info == null) return;
        ZgSP.putString(KEY_INIT_CONFIG, FusionGsonUtil.toJson(info));
    }

    /**
     * @return 本地缓存的配置, 没有时返回 null
     */
    public static ZgInitConfigInfo getFromLocal() {
        String json = ZgSP.getString(KEY_INIT_CONFIG, null);
        if (json == null) return null;
        return FusionGsonUtil.fromJson(json, ZgInitConfigInfo.class);
    }

    /**
     * 记录当前生效的配置(ZgInitManager 在解析成功后调用)
     */
    public void init(ZgInitConfigInfo info) {
        this.config = info;
    }

    public static ZgInitConfigManager getInstance() {
        return Holder.instance;
    }

    private ZgInitConfigManager() {
    }

    private static final class Holder {
        private static final ZgInitConfigManager instance = new ZgInitConfigManager();
    }
}
