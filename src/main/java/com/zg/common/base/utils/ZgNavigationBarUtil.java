/*
 * Hides the status and navigation bars of an Activity with sticky immersive system-UI flags, doing
 * nothing for a null Activity or window.
 */
package com.zg.common.base.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public class ZgNavigationBarUtil {

    /**
     * 隐藏虚拟导航栏（沉浸式，从屏幕边缘滑出后自动再隐藏）
     */
    public static void hideNavigation(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // The call replaces the decor view's previous flags; the LAYOUT flags lay content out
        // behind the bars so it doesn't shift when a swipe shows them again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private ZgNavigationBarUtil() {
    }
}
