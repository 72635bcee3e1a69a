/*
 * Game statistics: role events and payment starts. The ad/statistics SDK named by STAGLOBALJAR is
 * started by reflection (its static init(Context, int)) when it is in the build; without one the
 * events are only logged.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.content.Context;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;

import java.util.Map;

/**
 * Events are only logged here; the external SDK is reached only through initStatisticsSDK.
 */
public class GfStatistics {
    private static final GfStatistics sInstance = new GfStatistics();
    private Context context;

    public static GfStatistics getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * An empty STAGLOBALJAR setting skips this silently. Otherwise the class's public static
     * init(Context, int) is invoked with a null receiver. A missing class, a missing method or an
     * exception inside init is logged and swallowed, so the caller's startup goes on.
     */
    public void initStatisticsSDK(Context context, int type) {
        String className = PlatformConfig.getInstance().getData("STAGLOBALJAR", "");
        if (StringUtil.isEmpty(className)) {
            return;
        }
        try {
            Class.forName(className).getMethod("init", Context.class, int.class).invoke(null, context, type);
        } catch (Exception e) {
            GfLogUtil.e("statistics sdk " + className + " not started: " + e);
        }
    }

    /**
     * Only logs; info appears through its toString.
     */
    public void setGameEvent(GFGameRoleInfo info, String event) {
        GfLogUtil.d("statistics event " + event + " " + info);
    }

    /**
     * Only logs the map as given; nothing is forwarded.
     */
    public void setPaymentStart(Map<String, String> params) {
        GfLogUtil.d("statistics payment start " + params);
    }

    public void onCreate(Activity activity) { }

    public void onStart(Activity activity) { }

    public void onResume(Activity activity) { }

    public void onPause(Activity activity) { }

    public void onStop(Activity activity) { }

    public void onDestroy(Activity activity) { }

    public void onRestart(Activity activity) { }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
}
