/*
 * Logs at error level, under the tag FusionWorkPlugin, each throwable passed to onError; it
 * neither rethrows nor stores it.
 */
package com.zg.fusion.work.core;

import android.util.Log;

/**
 * 无法投递到下游的错误（任务已结束或已取消之后出现的错误、回调自身抛出的错误）汇集于此
 */
public final class FusionWorkPlugin {

    private static final String TAG = "FusionWorkPlugin";

    public static void onError(Throwable throwable) {
        Log.e(TAG, "undeliverable error", throwable);
    }

    private FusionWorkPlugin() {
    }
}
