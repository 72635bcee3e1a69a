/*
 * A small in-process event bus: a screen registers one callback per event number (for example the
 * float window's red-dot refreshes 105/106/107) and anyone may post that number, e.g. the web
 * page bridge. Callbacks always run on the main thread.
 */
package com.obvivan.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class EventHandler {

    public interface Callback {
        void callback(int what, Object args);
    }

    private static EventHandler sInstance;
    private final Map<Integer, Callback> mCallbacks = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventHandler getInstance() {
        if (sInstance == null) {
            sInstance = new EventHandler();
        }
        return sInstance;
    }

    /** One callback per event number; a later register replaces the earlier one. */
    public synchronized void register(int what, Callback callback) {
        mCallbacks.put(what, callback);
    }

    public synchronized void unregister(int what) {
        mCallbacks.remove(what);
    }

    /** Delivers the event to its registered callback, if any, on the main thread. */
    public void post(final int what, final Object args) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Callback callback;
                synchronized (EventHandler.this) {
                    callback = mCallbacks.get(what);
                }
                if (callback != null) {
                    callback.callback(what, args);
                }
            }
        });
    }
}
