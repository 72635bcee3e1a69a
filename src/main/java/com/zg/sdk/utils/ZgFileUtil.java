/*
 * Resolves files inside a zg_sdk folder under the app's internal files directory. Until init has
 * run, every getter returns null. Each lookup creates the folder when needed and returns null if
 * it cannot be made.
 */
package com.zg.sdk.utils;

import android.content.Context;

import java.io.File;

/**
 * SDK 的文件路径, 需要先由 ZgUtilComponents 初始化, 之前返回 null
 */
public class ZgFileUtil {

    private static File sdkDir;

    static synchronized void init(Context context) {
        sdkDir = new File(context.getApplicationContext().getFilesDir(), "zg_sdk");
    }

    /**
     * 悬浮球图片(初始化配置的 light_logo)
     */
    public static File getLightLogoPath() {
        return getFile("light_logo");
    }

    /**
     * 悬浮球图片的下载临时文件
     */
    public static File getLightLogoPathTemp() {
        return getFile("light_logo.tmp");
    }

    private static File getFile(String name) {
        // Read once into a local, so a concurrent init cannot swap the folder between the checks
        // and the return.
        File dir = sdkDir;
        if (dir == null) return null;
        if (!dir.exists() && !dir.mkdirs()) return null;
        return new File(dir, name);
    }

    private ZgFileUtil() {
    }
}
