/*
 * Reads a config file as text: the copy in the cache folder (written by the reserve-host fallback)
 * wins over the one packaged in assets. Null when neither can be read.
 */
package com.obvivan.framework.utils;

import android.content.Context;

import com.obvivan.framework.util.GfLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    public static String readFileToString(Context context, String fileName) {
        File cached = new File(context.getCacheDir(), fileName);
        try (InputStream in = cached.exists() ? new FileInputStream(cached) : context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            GfLogUtil.e("read " + fileName + " failed: " + e);
            return null;
        }
    }
}
