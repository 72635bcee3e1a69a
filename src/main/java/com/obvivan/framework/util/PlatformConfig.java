/*
 * Key/value settings of the platform: filled from data.login_sdk.extr of obvivan_Config.json by
 * GfSDKConfig.loadConfig; setData overrides a value for this process.
 */
package com.obvivan.framework.util;

import java.util.concurrent.ConcurrentHashMap;

public class PlatformConfig {
    private static final PlatformConfig sInstance = new PlatformConfig();
    private final ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();

    public static PlatformConfig getInstance() {
        return sInstance;
    }

    public String getData(String key, String defaultValue) {
        String value = data.get(key);
        return StringUtil.isEmpty(value) ? defaultValue : value;
    }

    public void setData(String key, String value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }
}
