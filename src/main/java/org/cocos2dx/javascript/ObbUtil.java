/*
 * Finds the app's expansion file under external storage and extracts it into a target directory,
 * reporting progress to the JavaScript side. unZipObb is the entry point: it runs the work on a new
 * thread, gets the path from _getObbPath and hands the file to _unzip. _unzip first sums the
 * uncompressed entry sizes with _getZipSize to use as the denominator for its progress percentage.
 * It checks every entry's destination with ensureZipPathSafety before writing it. Progress goes to
 * sdkApi.obbUnZipTick and completion to sdkApi.next, both evaluated on the GL thread.
 */
package org.cocos2dx.javascript;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ObbUtil {
    /**
     * Runs mkdirs when the path is missing or is not a directory, and ignores its result. It
     * returns the same path so the call can be used inline.
     */
    public static String _createDirectoryIfNeeded(String path) {
        File dirFile = new File(path);
        if(!dirFile.exists() || !dirFile.isDirectory())
            dirFile.mkdirs();
        return path;
    }

    /**
     * Builds the path as <external
     * storage>/Android/obb/<package>/main.<versionCode>.<package>.obb, so package com.x at version
     * code 5 gives .../Android/obb/com.x/main.5.com.x.obb. If the package lookup fails, both parts
     * keep their initial values.
     */
    public static String _getObbPath() {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        String packageName = "";
        int versionCode = 0;
        try {
            packageName = activity.getPackageName();
            versionCode = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String obb_path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/obb/" + packageName + "/main." + versionCode + "." + packageName
                + ".obb";
        Log.e("geass", obb_path);
        return obb_path;
    }

    /**
     * 获取zip的大小
     * @param path zip路径
     * @return long
     */
    private static long _getZipSize(String path){
        long size = 0;
        try (ZipFile zipFile = new ZipFile(path)) {
            // 获取每个文件的大小，并计算总和
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // 获取单个文件的大小
                long fileSize = entry.getSize();
                size += fileSize;
            }
        } catch (IOException e) {
        }
        return size;
    }
    /**
     * 解压Zip资源工具方法
     *
     * @param zip  zip file
     */
    public static void _unzip(final String zipPath, File zip, final String dstFilePath) throws IOException, InterruptedException {

        final AppActivity activity = (AppActivity) AppActivity.getContext();
        // create target path if needed
        _createDirectoryIfNeeded(dstFilePath);
        ZipInputStream zipFileStream = new ZipInputStream(new FileInputStream(zip));
        ZipEntry zipEntry;
        long size = _getZipSize(zipPath);
        long count = 0;

        int percent = 0;
        // Entries are read in archive order, and each read below returns only the current entry's
        // bytes.
        while ((zipEntry = zipFileStream.getNextEntry()) != null ) {
            String zipEntryName = zipEntry.getName();

            if(!zipEntry.isDirectory()){
                File destFile = new File(dstFilePath, zipEntryName);
                try {
                    ensureZipPathSafety(destFile, dstFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    zipFileStream.close();
                    return;
                }
                // create parent dir if needed
                _createDirectoryIfNeeded(destFile.getParent());
                // file job
                destFile.createNewFile();
                FileOutputStream fileOuputStream = new FileOutputStream(destFile);
                byte[] buffer = new byte[1024];

                // write file content
                int n;
                // count collects decompressed bytes across all entries, so count/size climbs from
                // 0 toward 100 percent.
                while((n = zipFileStream.read(buffer)) != -1) {
                    count += n;
                    fileOuputStream.write(buffer, 0, n);
                    fileOuputStream.flush();
                }
                fileOuputStream.close();
            }else{
                // Directory entry names end with '/', and that trailing slash is dropped before
                // building the folder path.
                zipEntryName = zipEntryName.substring(0, zipEntryName.length() - 1);
                File folder = new File(dstFilePath,zipEntryName);
                try {
                    ensureZipPathSafety(folder, dstFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    zipFileStream.close();
                    return;
                }
                folder.mkdirs();
            }

            // The multiplication happens in long before the division. For example, count 5242880
            // and size 10485760 give 50. A size of 0 (an archive that ZipFile can't read) keeps 0.
            // A tick is posted only when the whole-number percent changes, and the 30 ms sleep
            // spaces out successive ticks.
            final int newPercent = size > 0 ? (int) (100 *  count / size) : 0;
            if(percent != newPercent){
                percent = newPercent;
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("sdkApi.obbUnZipTick(" + newPercent +  ");");
                    }
                });
                Thread.sleep(30);
            }
        }
        zipFileStream.close();
        // Posted only after every entry has been extracted and the stream closed.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("sdkApi.next();");
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix comparison. For example,
     * an entry "../x" under /data/out resolves to /data/x, which does not start with /data/out, so
     * the method throws.
     */
    public static void ensureZipPathSafety(final File outputFile, final String destDirectory) throws Exception {
        String destDirCanonicalPath = (new File(destDirectory)).getCanonicalPath();
        String outputFileCanonicalPath = outputFile.getCanonicalPath();

        if (outputFileCanonicalPath.startsWith(destDirCanonicalPath)) {
            return;
        } else {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", outputFileCanonicalPath));
        }
    }


    /**
     * 获取obb包是否存在
     *
     * @return true or false
     */
    public static boolean isObbExists() {
        // Checks only that the file exists at the computed path; it does not open or validate it.
        String path = _getObbPath();
        File obbFile = new File(path);
        return obbFile.exists();
    }

    /**
     * When _unzip fails with an IOException or InterruptedException, JavaScript gets no final tick
     * but still gets sdkApi.next, so the loading goes on.
     */
    public static void unZipObb(final String storagePath) {
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String obbPath = _getObbPath();
                File obbFile = new File(obbPath);
                if (obbFile.exists()) {
                    try {
                        _unzip(obbPath, obbFile, storagePath);
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("sdkApi.next();");
                            }
                        });
                    }
                }
            }
        }).start();
    }


}
