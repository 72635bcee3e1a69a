/*
 * Folders of the fusion layer in the app's private storage. init must run (FusionSdk does it in
 * onApplicationCreate) before a folder is asked for; before that the getters return null.
 */
package com.zg.fusion.utils.initable;

import android.content.Context;

import java.io.File;

public class FusionFileUtils {

    private static File fusionSubmitDataCacheDir;

    private FusionFileUtils() {
    }

    public synchronized static void init(Context context) {
        if (context == null) {
            return;
        }
        fusionSubmitDataCacheDir = new File(context.getFilesDir(), "fusion" + File.separator + "sd");
    }

    /**
     * 角色上报数据的缓存目录, 不存在时创建
     */
    public static File getFusionSubmitDataCacheDir() {
        File dir = fusionSubmitDataCacheDir;
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
