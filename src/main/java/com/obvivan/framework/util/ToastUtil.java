/*
 * Toasts from any thread; a null context shows nothing.
 */
package com.obvivan.framework.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Both public methods go through show and differ only in the Toast duration.
 */
public class ToastUtil {
    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessageLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String msg, final int duration) {
        // A null context is logged and dropped instead of throwing.
        if (context == null) {
            GfLogUtil.e("toast without context: " + msg);
            return;
        }
        // The Toast is built and shown on the main thread: inline if already there, otherwise
        // posted.
        ThreadUtil.executeOnMain(new Runnable() {
            @Override
            public void run() {
                Context app = context.getApplicationContext();
                // The application context is preferred over the given one; the given context is
                // used only when that returns null.
                Toast.makeText(app != null ? app : context, msg, duration).show();
            }
        });
    }
}
