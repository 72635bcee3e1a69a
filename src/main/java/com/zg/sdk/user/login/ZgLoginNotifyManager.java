/*
 * Connects a login page to the code that opened it through a shared tag string. The opener
 * registers a listener under the tag. The page then calls the dispatch method that matches its
 * outcome (enter, finish, real-name success, cancel or failure) with that tag. One lazily created
 * instance holds the tag-to-listener map. Register, unRegister and the lookup lock on that
 * instance, and each dispatch calls the listener only after the lookup has returned. A dispatch
 * for a tag with no listener, or for a null tag, does nothing, so the listener must be registered
 * before the page dispatches.
 */
package com.zg.sdk.user.login;

import com.zg.sdk.bean.user.ZgRealNameResultInfo;
import com.zg.sdk.bean.user.ZgUserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页结果通知: 启动登录页的一方按 tag 注册监听, 登录页按同一 tag 分发结果.
 */
public class ZgLoginNotifyManager {

    public interface IZgLoginNotifyListener {
        void onEnter();

        void onFinish(ZgUserInfo userInfo);

        void onRealNameSuccess(ZgRealNameResultInfo resultInfo);

        void onCancel();

        void onFailed(String code, String msg);
    }

    private final Map<String, IZgLoginNotifyListener> listeners = new HashMap<>();

    public synchronized void register(String tag, IZgLoginNotifyListener listener) {
        // Registering a tag again replaces its earlier listener.
        listeners.put(tag, listener);
    }

    public synchronized void unRegister(String tag) {
        listeners.remove(tag);
    }

    private synchronized IZgLoginNotifyListener get(String tag) {
        return tag == null ? null : listeners.get(tag);
    }

    public void dispatchEnter(String tag) {
        IZgLoginNotifyListener listener = get(tag);
        if (listener != null) {
            listener.onEnter();
        }
    }

    public void dispatchFinish(String tag, ZgUserInfo userInfo) {
        IZgLoginNotifyListener listener = get(tag);
        if (listener != null) {
            listener.onFinish(userInfo);
        }
    }

    public void dispatchRealNameSuccess(String tag, ZgRealNameResultInfo resultInfo) {
        IZgLoginNotifyListener listener = get(tag);
        if (listener != null) {
            listener.onRealNameSuccess(resultInfo);
        }
    }

    public void dispatchCancel(String tag) {
        IZgLoginNotifyListener listener = get(tag);
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void dispatchFailed(String tag, String code, String msg) {
        IZgLoginNotifyListener listener = get(tag);
        if (listener != null) {
            listener.onFailed(code, msg);
        }
    }

    private static final class Holder {
        private static final ZgLoginNotifyManager instance = new ZgLoginNotifyManager();
    }

    public static ZgLoginNotifyManager getInstance() {
        return Holder.instance;
    }

    private ZgLoginNotifyManager() {
    }
}
