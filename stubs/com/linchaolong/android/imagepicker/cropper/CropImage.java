/*
 * Stand-in for the outside library's cropper.CropImage (image picker library, not served by any
 * registry): the crop options (ActivityBuilder) and the crop itself, done in-process instead of in
 * a crop activity: the largest centred area of the asked aspect ratio, scaled to the requested
 * size, cut to an oval (transparent outside) for CropShape.OVAL, written as PNG to the cache dir.
 * Guidelines and multi-touch only matter to an on-screen cropper and are kept as options.
 */
package com.linchaolong.android.imagepicker.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage {

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private boolean multiTouchEnabled;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private int requestedWidth;
        private int requestedHeight;
        private int aspectRatioX;
        private int aspectRatioY;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            this.multiTouchEnabled = multiTouchEnabled;
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            this.requestedWidth = width;
            this.requestedHeight = height;
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            this.aspectRatioX = x;
            this.aspectRatioY = y;
            return this;
        }

        /** Crops the source image; the result's file Uri, or null when it can't be read or written. */
        public Uri crop(Context context) {
            Bitmap src;
            try (InputStream in = context.getContentResolver().openInputStream(source)) {
                src = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w("CropImage", "can't read " + source + ": " + e);
                return null;
            }
            if (src == null) {
                return null;
            }
            int w = src.getWidth();
            int h = src.getHeight();
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                if ((long) w * aspectRatioY > (long) h * aspectRatioX) {
                    w = h * aspectRatioX / aspectRatioY;
                } else {
                    h = w * aspectRatioY / aspectRatioX;
                }
            }
            w = Math.max(1, w);
            h = Math.max(1, h);
            Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            if (requestedWidth > 0 && requestedHeight > 0) {
                out = Bitmap.createScaledBitmap(out, requestedWidth, requestedHeight, true);
            }
            if (cropShape == CropImageView.CropShape.OVAL) {
                Bitmap oval = Bitmap.createBitmap(out.getWidth(), out.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(out, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                new Canvas(oval).drawOval(new RectF(0, 0, out.getWidth(), out.getHeight()), paint);
                out = oval;
            }
            File file = new File(context.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
            try (OutputStream os = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.PNG, 100, os);
            } catch (Exception e) {
                Log.w("CropImage", "can't write " + file + ": " + e);
                return null;
            }
            return Uri.fromFile(file);
        }
    }
}
