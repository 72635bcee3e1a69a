/*
 * Contract of a pay plugin that GfPay holds. GfPay creates the plugin by class name, so a plugin
 * needs a public no-argument constructor.
 */
package com.obvivan.framework.plugin;

import com.obvivan.sdkplugin.bean.GFPayInfo;

public abstract class IPayPlugin {
    public abstract void pay(GFPayInfo payInfo);
}
