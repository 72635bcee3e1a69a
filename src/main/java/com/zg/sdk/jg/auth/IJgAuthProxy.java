/*
 * Contract the auth manager forwards to: init with the Application, support check for a context,
 * login with agreement and privacy URLs, release.
 */
package com.zg.sdk.jg.auth;

import android.app.Application;
import android.content.Context;

/**
 * 极光认证的实现代理
 */
public interface IJgAuthProxy {

    void initApplication(Application application, IJgAuthInitCallback<Void> callback);

    boolean isSupport(Context context);

    void login(Context context, String agreementUrl, String privacyUrl, IJgAuthLoginListener listener);

    void destroy();
}
