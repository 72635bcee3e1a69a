/*
 * Stand-in for the outside image picker library com.linchaolong.android.imagepicker (ImagePicker,
 * not served by any registry): only the members the project calls. It picks an image through the
 * system picker (ACTION_GET_CONTENT, image/*, started for a result on the given activity) and,
 * with cropping on, crops it in-process as the callback's cropConfig asks (CropImage.ActivityBuilder)
 * into a PNG file in the app's cache, handed over as a file Uri through onCropImage. The system
 * picker needs no permission, so onRequestPermissionsResult has nothing to continue.
 */
package com.linchaolong.android.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.linchaolong.android.imagepicker.cropper.CropImage;

public class ImagePicker {

    public static final int REQUEST_PICK_IMAGE = 0x3a01;
    private static final String TAG = "ImagePicker";

    private String title = "";
    private boolean cropImage;
    private Callback callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    public void startChooser(Activity activity, Callback callback) {
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no image picker: " + e);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri picked = data.getData();
        callback.onPickImage(picked);
        if (!cropImage) {
            return;
        }
        CropImage.ActivityBuilder builder = CropImage.activity(picked);
        callback.cropConfig(builder);
        Uri cropped = builder.crop(activity);
        if (cropped != null) {
            callback.onCropImage(cropped);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // no permission is asked for (see above)
    }

    public abstract static class Callback {
        public void cropConfig(CropImage.ActivityBuilder builder) {
        }

        public abstract void onPickImage(Uri imageUri);

        public void onCropImage(Uri imageUri) {
        }

        public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
