package com.obvivan.sdkplugin.sdkimpl.utils;

import android.os.Build;

public class DeviceUtils {
    /** Maker and model, e.g. "Google Pixel 7". */
    public static String getPhoneModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
