/*
 * Process-wide singleton that forwards each auth call to one JgAuthProxyImpl created with the
 * instance, with no logic of its own. The nested holder creates the instance on the first
 * getInstance call, and class initialization ensures only one is made.
 */
package com.zg.sdk.jg.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.module.jpush.sdk.auth.proxy.JgAuthProxyImpl;

/**
 * 极光认证(一键登录)管理类, 把调用交给认证代理
 */
public class JgAuthManager {

    private final IJgAuthProxy proxy = new JgAuthProxyImpl();

    public void initApplication(Application application, IJgAuthInitCallback<Void> callback) {
        proxy.initApplication(application, callback);
    }

    /**
     * The Activity is passed on as a plain Context, which is all the proxy needs.
     */
    public boolean isSupport(Activity activity) {
        return proxy.isSupport(activity);
    }

    public void login(Context context, String agreementUrl, String privacyUrl, IJgAuthLoginListener listener) {
        proxy.login(context, agreementUrl, privacyUrl, listener);
    }

    public void destroy() {
        proxy.destroy();
    }

    public static JgAuthManager getInstance() {
        return Holder.instance;
    }

    private JgAuthManager() {
    }

    private static final class Holder {
        private static final JgAuthManager instance = new JgAuthManager();
    }
}
