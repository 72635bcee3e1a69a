/*
 * Singleton that holds one JgPushProxyImpl and forwards initialization and tag and alias setup to
 * it; the nested holder creates it on first getInstance.
 */
package com.zg.sdk.jg.push;

import android.app.Application;
import android.content.Context;

import com.module.jpush.sdk.push.proxy.JgPushProxyImpl;

/**
 * 极光推送管理类, 把调用交给推送代理
 */
public class JgPushManager {

    private final IJgPushProxy proxy = new JgPushProxyImpl();

    public void initApplication(Application application) {
        proxy.initApplication(application);
    }

    public void addTagsAndAlias(Context context, String pfGameId, String planId) {
        proxy.addTagsAndAlias(context, pfGameId, planId);
    }

    public static JgPushManager getInstance() {
        return Holder.instance;
    }

    private JgPushManager() {
    }

    private static final class Holder {
        private static final JgPushManager instance = new JgPushManager();
    }
}
