/*
 * Holds the current pay plugin. init() picks the default plugin (the fusion-backed one); setPlugin
 * swaps in another by class name.
 */
package com.obvivan.framework.plugin;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdkplugin.bean.GFPayInfo;

/**
 * Holds one IPayPlugin at a time; until a plugin has loaded, pay only logs an error.
 */
public class GfPay {
    public static final String DEFAULT_PLUGIN = "com.obvivan.sdkplugin.FusionPayPlugin";

    private static final GfPay sInstance = new GfPay();
    private IPayPlugin plugin;

    public static GfPay getInstance() {
        return sInstance;
    }

    public void init() {
        setPlugin(DEFAULT_PLUGIN);
    }

    /**
     * Builds the class by reflection with its no-argument constructor. On any failure, such as an
     * unknown class, a class that is not an IPayPlugin or a constructor that throws, it logs and
     * keeps the previous plugin, which may still be null.
     */
    public void setPlugin(String className) {
        try {
            plugin = (IPayPlugin) Class.forName(className).newInstance();
            GfLogUtil.d("pay plugin = " + className);
        } catch (Exception e) {
            GfLogUtil.e("pay plugin " + className + " not loaded: " + e);
        }
    }

    public IPayPlugin getPlugin() {
        return plugin;
    }

    /**
     * Forwards the order unchanged; there is no queue, so a pay call made before a plugin loads is
     * dropped.
     */
    public void pay(GFPayInfo payInfo) {
        if (plugin != null) {
            plugin.pay(payInfo);
        } else {
            GfLogUtil.e("no pay plugin");
        }
    }
}
