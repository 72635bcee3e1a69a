/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag and puts the
 * caller's tag at the start of the text. Each method first asks FusionDebugSwitch, so all output,
 * including the Ex stack traces, stays silent unless that switch is on. init takes a context but
 * does nothing with it.
 */
package com.zg.common.base.utils.initable;

import android.content.Context;
import android.util.Log;

import com.zg.common.base.utils.FusionDebugSwitch;

public class FusionLog {
    // Log Tag
    private static final String TAG = "FusionSDK";

    public synchronized static void init(Context context) {
    }

    private FusionLog() {
    }

    public static void v(String tag, String msg) {
        if (!showLog()) {
            return;
        }
        // Unlike the other levels, v joins tag and message without the " => " separator, so tag
        // "A" with message "b" logs as "Ab".
        Log.v(TAG, tag + msg);
    }

    public static void i(String tag, String msg) {
        if (!showLog()) {
            return;
        }
        Log.i(TAG, tag + " => " + msg);
    }

    public static void d(String tag, String msg) {
        if (!showLog()) {
            return;
        }
        Log.d(TAG, tag + " => " + msg);
    }

    public static void w(String tag, String msg) {
        if (!showLog()) {
            return;
        }
        Log.w(TAG, tag + " => " + msg);
    }

    public static void e(String tag, String msg) {
        if (!showLog()) {
            return;
        }
        Log.e(TAG, tag + " => " + msg);
    }


    /**
     * 是否展示log信息
     *
     * @return 是否展示
     */
    private static boolean showLog() {
        return FusionDebugSwitch.isShouLog();
    }

    public static void Ex(String tag, Exception e) {
        if (!showLog()) {
            return;
        }
        // Ex ignores the tag and prints the trace through printStackTrace, not through Log.
        e.printStackTrace();
    }

    public static void Ex(String tag, Throwable e) {
        if (!showLog()) {
            return;
        }
        e.printStackTrace();
    }
}
