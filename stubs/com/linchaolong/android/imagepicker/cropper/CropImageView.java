/*
 * Stand-in for the outside library's cropper.CropImageView (image picker library, not served by
 * any registry): only its option enums, which CropImage.ActivityBuilder takes.
 */
package com.linchaolong.android.imagepicker.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF, ON
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }
}
