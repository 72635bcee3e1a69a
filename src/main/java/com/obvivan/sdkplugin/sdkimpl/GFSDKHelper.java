/*
 * Build facts of the host app: debug when the app is built debuggable.
 */
package com.obvivan.sdkplugin.sdkimpl;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.obvivan.sdkplugin.GFSDKPlugin;

public class GFSDKHelper {
    private static final GFSDKHelper sInstance = new GFSDKHelper();

    public static GFSDKHelper getInstance() {
        return sInstance;
    }

    public boolean isDebug() {
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
