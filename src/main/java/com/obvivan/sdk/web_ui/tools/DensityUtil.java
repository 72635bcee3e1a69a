/*
 * Screen size in pixels of the device's display (no Context needed), and dp/px conversion.
 */
package com.obvivan.sdk.web_ui.tools;

import android.content.res.Resources;

public class DensityUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
