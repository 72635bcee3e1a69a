/*
 * Renders a view into a bitmap and stores it as a JPEG in the shared DCIM album through the media
 * content provider. shootView returns false on a null view or context, a missing write-storage
 * permission, or a null bitmap from drawToBitmap. It then builds a media row: from Android Q on,
 * the row uses a relative path and a pending flag; on older releases it names an absolute file
 * path. After the JPEG is written, it clears the pending flag, or records the file size and asks
 * the media scanner to index it.
 */
package com.zg.common.base.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 截图相关方法
 */
public class CommonScreenShootUtil {
    /**
     * 将视图截图并保存到相册
     *
     * @param view 需要截图的视图
     * @return true : 截图并保存到相册成功
     * false : 截图失败 或者 没有保存到相册
     */
    public static boolean shootView(View view) {
        if (view == null) {
            return false;
        }
        Context context = view.getContext();
        if (context == null) {
            return false;
        }
        // check storage permission
        if (!CommonPermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        // The bitmap takes the view's laid-out width and height, so the view has to be measured
        // and laid out before this call.
        Bitmap bitmap = drawToBitmap(view);
        if (bitmap == null) {
            return false;
        }
        // 保存到相册
        long currentTimeMillis = System.currentTimeMillis();
        String fileName = currentTimeMillis + ".jpg";
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, currentTimeMillis / 1000);
        contentValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, currentTimeMillis / 1000);
        OutputStream fos = null;
        // 去系统相册
        Uri imageUri = null;
        File imageFile = null;
        // From Android Q on, the row is marked pending so the half-written image stays hidden from
        // other apps. IS_PENDING is reset to 0 only after compress finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String relativePath = Environment.DIRECTORY_DCIM;
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);
            contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
            imageUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            // Older releases store the absolute path in the DATA column, so the DCIM directory
            // must exist on disk first.
            File targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) {
                    return false;
                }
            }
            imageFile = new File(targetDir, fileName);
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageFile.getName());
            // 旧版本通过文件绝对路径指定保存位置
            contentValues.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
            imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        if (imageUri == null) {
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // insert creates the media row and returns the content Uri that the JPEG bytes are written
        // to; null means the provider did not create the row.
        Uri uri = contentResolver.insert(imageUri, contentValues);
        if (uri == null) {
            return false;
        }
        try {
            fos = contentResolver.openOutputStream(uri);
            // 写入图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            ContentValues update = new ContentValues();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                update.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                contentResolver.update(uri, update, null, null);
            } else {
                if (imageFile != null) {
                    // On this branch imageFile was always set by the pre-Q path. Its length is
                    // read after compress, so the row records the number of bytes actually
                    // written.
                    update.put(MediaStore.Images.ImageColumns.SIZE, imageFile.length());
                }
                contentResolver.update(uri, update, null, null);
                // 广播 更新 媒体扫描器 中的媒体库
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile));
                context.sendBroadcast(scanIntent);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Allocates an ARGB_8888 bitmap at 4 bytes per pixel, so a 1080x1920 view needs about 8.3 MB.
     * It then draws the view's current content, background included, into that bitmap.
     */
    public static Bitmap drawToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 将布局绘制在画布上
        view.draw(canvas);
        return bitmap;
    }
}
