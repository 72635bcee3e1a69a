/*
 * Shows a short Toast through the application context, posting to the main looper when called from
 * another thread.
 */
package com.zg.common.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class FusionToastUtil {

    /**
     * Bound to the main looper at class load, so it works whichever thread first touches the
     * class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 短时 Toast，可在任意线程调用
     */
    public static void show(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps a queued Toast from holding an Activity; the given context
        // is used if it has none.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show());
        }
    }

    private FusionToastUtil() {
    }
}
