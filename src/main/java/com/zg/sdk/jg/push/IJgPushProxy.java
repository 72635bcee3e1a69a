/*
 * Contract the push manager forwards to: init with the Application, tag by game and plan id,
 * release.
 */
package com.zg.sdk.jg.push;

import android.app.Application;
import android.content.Context;

/**
 * 极光推送的实现代理
 */
public interface IJgPushProxy {

    void initApplication(Application application);

    void addTagsAndAlias(Context context, String pfGameId, String planId);

    void destroy();
}
