/*
 * Describes this device for platform requests: OS, version, model and the Android id.
 */
package com.obvivan.sdkplugin.sdkimpl.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.obvivan.sdkplugin.bean.GFDeviceInfo;

public class PhoneInfo {
    private static PhoneInfo sInstance;
    private final Context context;

    private PhoneInfo(Context context) {
        // Only the application context is kept, so the singleton never holds an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized PhoneInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhoneInfo(context);
        }
        return sInstance;
    }

    public GFDeviceInfo getDeviceInfo() {
        // Builds a new object on each call; nothing is cached, so every value is read fresh.
        GFDeviceInfo info = new GFDeviceInfo();
        info.os = "android";
        info.osVersion = Build.VERSION.RELEASE;
        info.model = DeviceUtils.getPhoneModel();
        // The Android id needs no runtime permission; GdidHelper sends it and falls back to it.
        info.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return info;
    }
}
