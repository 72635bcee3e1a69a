/*
 * Caches the app's internal and external file and cache directories, and offers helpers for
 * storage state, storage permissions and copying text between strings and streams. init must run
 * with a non-null context before any directory getter, otherwise checkInit throws
 * IllegalStateException. A null context leaves the class uninitialised. Both stream helpers use
 * the platform default charset and close the stream they are given.
 */
package com.zg.common.base.utils.initable;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.zg.common.base.utils.CommonPermissionUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * 文件相关 工具类
 */
public class CommonFileUtils {
    private static final String TAG = "FusionFileUtils";
    //app 包名下的文件
    private static File appFileDir;
    //存储卡上的app文件
    private static File appExFileDir;
    //app 缓存区
    private static File appCacheDir;
    //app sdcard的缓存区
    private static File appExCacheDir;
    /**
     * Set only by a successful init and never cleared. The getters check this flag rather than the
     * fields, so a null external directory is returned instead of being treated as uninitialised.
     */
    private static boolean isInit;

    /**
     * Repeated calls overwrite all four directories with those of the latest context.
     */
    public synchronized static void init(Context context) {
        if (context == null) {
            FusionLog.d(TAG, "init fail : context is null");
            return;
        }
        appFileDir = context.getFilesDir();
        // getExternalFilesDir and getExternalCacheDir can return null when shared storage is
        // unavailable, so these two fields may be null even after init.
        appExFileDir = context.getExternalFilesDir(null);
        appCacheDir = context.getCacheDir();
        appExCacheDir = context.getExternalCacheDir();
        isInit = true;
    }

    public static File getAppFileDir() {
        checkInit();
        return appFileDir;
    }

    public static File getAppExFileDir() {
        checkInit();
        return appExFileDir;
    }

    public static File getAppCacheDir() {
        checkInit();
        return appCacheDir;
    }

    public static File getAppExCacheDir() {
        checkInit();
        return appExCacheDir;
    }

    private CommonFileUtils() {
    }

    private static void checkInit() {
        if (!isInit) {
            throw new IllegalStateException("you should init FileUtils before use it");
        }
    }

    /**
     * SDCard是否可用
     */
    public static boolean sdcardAvailable() {
        boolean sdExist = false;
        try {
            // Only MEDIA_MOUNTED counts as available, so a read-only mount gives false. An
            // exception is printed and also leaves false.
            sdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (!sdExist) {
                FusionLog.d(TAG, "SDCard无法正常使用...");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sdExist;
    }

    /**
     * 判断是否具备 文件读写权限
     *
     * @param context 上下文
     * @return 文件读写权限
     */

    public static boolean hasFileRWPermission(Context context) {
        if (context == null) {
            return false;
        }
        // Both write and read permission must be granted; if either is missing the result is
        // false.
        boolean isStorageWritePermissionOk = CommonPermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isStorageReadPermissionOk = CommonPermissionUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return isStorageWritePermissionOk && isStorageReadPermissionOk;
    }

    /**
     * 将流中的文本,读取为字符串;
     */
    public static String readTextFromInputStream(InputStream inputStream) {
        // Null input returns null, and so does any read failure, even after some lines were read.
        if (inputStream == null) {
            return null;
        }
        BufferedReader br = null;
        String result = null;
        try {
            StringBuilder builder = new StringBuilder();
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine strips line terminators and each line gets a "\n" back, so "a\nb" comes back
            // as "a\nb\n".
            while ((line = br.readLine()) != null) {
                builder.append(line).append('\n');
            }
            result = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 将文本写入到流里
     *
     * @param text         需要写入的文本
     * @param outputStream 流
     * @return 写入是否成功
     */
    public static boolean writeTextToOutputStream(String text, OutputStream outputStream) {
        // The writer wraps the caller's stream, so the method closes outputStream itself. Callers
        // cannot keep using that stream afterwards.
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(outputStream));
            // A null text or a null stream makes this block throw; the exception is caught and
            // reported as false.
            bw.write(text);
            bw.flush();
            bw.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
