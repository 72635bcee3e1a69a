/*
 * Process-wide singleton that fans activity events out to registered listeners. Resume events
 * arrive through the lifecycle callback interface, while configuration changes must be forwarded
 * by hand through dispatchOnConfigureChange. Each listener list has its own lock. Dispatch copies
 * the list under that lock and calls listeners outside it, so a listener added or removed during a
 * dispatch takes effect from the next one. Every lifecycle callback except resume is empty.
 */
package com.zg.common.base.global;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局的 Activity 生命周期：注册为 Application.ActivityLifecycleCallbacks，把 onResume 分发给监听者
 */
public class FusionGlobalLifecycleManager implements Application.ActivityLifecycleCallbacks {

    public interface IOnActivityResumeListener {
        void onResume(Activity activity);
    }

    public interface IOnConfigurationChangeListener {
        void onConfigurationChanged(Activity activity, Configuration newConfig);
    }

    private final List<IOnActivityResumeListener> resumeListeners = new ArrayList<>();
    private final List<IOnConfigurationChangeListener> configurationChangeListeners = new ArrayList<>();

    /**
     * Null is ignored, and a listener already present (by equals) is not added twice, so each
     * registered listener is called once per resume.
     */
    public void registerOnResumeListener(IOnActivityResumeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (resumeListeners) {
            if (!resumeListeners.contains(listener)) {
                resumeListeners.add(listener);
            }
        }
    }

    /**
     * Removing null or a listener that was never registered does nothing.
     */
    public void unRegisterOnResumeListener(IOnActivityResumeListener listener) {
        synchronized (resumeListeners) {
            resumeListeners.remove(listener);
        }
    }

    public void registerOnConfigurationChangeListener(IOnConfigurationChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (configurationChangeListeners) {
            if (!configurationChangeListeners.contains(listener)) {
                configurationChangeListeners.add(listener);
            }
        }
    }

    public void unRegisterOnConfigurationChangeListener(IOnConfigurationChangeListener listener) {
        synchronized (configurationChangeListeners) {
            configurationChangeListeners.remove(listener);
        }
    }

    /**
     * Activity 不会经由 ActivityLifecycleCallbacks 报告配置变化，由 Activity 的 onConfigurationChanged 调用
     */
    public void dispatchOnConfigureChange(Activity activity, Configuration newConfig) {
        List<IOnConfigurationChangeListener> list;
        synchronized (configurationChangeListeners) {
            list = new ArrayList<>(configurationChangeListeners);
        }
        // Called without holding the lock, so a listener may register or unregister here without
        // blocking and without a concurrent-modification failure.
        for (IOnConfigurationChangeListener listener : list) {
            listener.onConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // a copy: listeners unregister themselves while being called
        List<IOnActivityResumeListener> list;
        synchronized (resumeListeners) {
            list = new ArrayList<>(resumeListeners);
        }
        for (IOnActivityResumeListener listener : list) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * The instance is created when Holder is first initialised, on the first getInstance call. The
     * JVM's class initialisation yields a single instance even when several threads call at once.
     */
    private static final class Holder {
        private static final FusionGlobalLifecycleManager instance = new FusionGlobalLifecycleManager();
    }

    public static FusionGlobalLifecycleManager getInstance() {
        return Holder.instance;
    }

    private FusionGlobalLifecycleManager() {
    }
}
