/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) ConfigManager:
 * keeps each auth-page UI config the app registers under a ui id, for the auth page to read back.
 */
package cn.jiguang.verifysdk.core.config;

import android.util.SparseArray;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private final SparseArray<JVerifyUIConfig> uiConfigs = new SparseArray<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the config under the ui id, replacing the one registered before.
     */
    public synchronized void putUIConfig(int uiID, JVerifyUIConfig config) {
        uiConfigs.put(uiID, config);
    }

    public synchronized JVerifyUIConfig getUIConfig(int uiID) {
        return uiConfigs.get(uiID);
    }
}
