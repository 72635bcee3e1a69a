/*
 * Stand-in for the Cocos2d-x engine's activity, which can't be had here. It is a plain Activity
 * that keeps the running instance for getContext(); there is no GL thread, so runOnGLThread runs
 * the task on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sContext = this;
        super.onCreate(savedInstanceState);
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
