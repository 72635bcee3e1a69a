/*
 * Process-wide singleton, created lazily through the holder idiom. It keeps a duplicate-free list
 * of logout listeners and calls each one for logout and anti-addiction events. Registration and
 * copying are synchronized on the instance. Dispatch loops over a copy, so a listener can register
 * during a callback without a ConcurrentModificationException; the new listener misses the event
 * in progress.
 */
package com.zg.sdk.global;

import com.zg.sdk.user.logout.EZgLogoutReason;
import com.zg.sdk.user.logout.IZgLogoutListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局监听管理: 把SDK内部的注销和防沉迷事件分发给宿主注册的监听器
 */
public class ZgGlobalListenerManager {

    private final List<IZgLogoutListener> logoutListeners = new ArrayList<>();

    public synchronized void registerUserLogoutListener(IZgLogoutListener listener) {
        // null is ignored, and duplicates are detected with equals.
        if (listener != null && !logoutListeners.contains(listener)) {
            logoutListeners.add(listener);
        }
    }

    public void dispatchUserLogout(EZgLogoutReason reason) {
        for (IZgLogoutListener listener : copyListeners()) {
            listener.onUserLogout(reason);
        }
    }

    public void dispatchUserAntiAddictionLimit(String code, String msg) {
        for (IZgLogoutListener listener : copyListeners()) {
            listener.onUserAntiAddictionLimit(code, msg);
        }
    }

    private synchronized List<IZgLogoutListener> copyListeners() {
        return new ArrayList<>(logoutListeners);
    }

    public static ZgGlobalListenerManager getInstance() {
        return Holder.instance;
    }

    private ZgGlobalListenerManager() {
    }

    private static final class Holder {
        private static final ZgGlobalListenerManager instance = new ZgGlobalListenerManager();
    }
}
