/*
 * Crash reporting: logs an uncaught exception together with the scene the player was in (1001
 * login, 1002 logout, 1003 pay, 1100 game resumed), then hands it to the previous handler.
 */
package com.obvivan.framework.plugin;

import android.content.Context;
import android.util.Log;

import com.obvivan.framework.util.GfLogUtil;

public class GfCrashPlugin {
    private static final GfCrashPlugin sInstance = new GfCrashPlugin();
    private volatile int sceneTag;
    private boolean installed;

    public static GfCrashPlugin getInstance() {
        return sInstance;
    }

    public synchronized void initCreash(Context context) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                GfLogUtil.e("crash in scene " + sceneTag + " on " + t.getName() + ": " + Log.getStackTraceString(e));
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public void setUserSceneTag(int tag) {
        sceneTag = tag;
    }
}
