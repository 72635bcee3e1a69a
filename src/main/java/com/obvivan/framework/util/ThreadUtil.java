/*
 * Runs work on a background pool or on the main thread.
 */
package com.obvivan.framework.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    /**
     * Cached pool: idle threads are reused, and a new thread is started whenever all are busy,
     * with no upper limit.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runnables may run concurrently and in any order.
     */
    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void executeOnMain(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
