/*
 * One entry of the float ball's menu: title, its text colour, the entry's background colour and
 * icon. dotNum is the red-dot text of the entry: null for no dot (a count such as "3" otherwise).
 */
package com.obvivan.sdk.floatball;

import android.graphics.Bitmap;

public class FloatItem {
    public String title;
    public int titleColor;
    public int bgColor;
    public Bitmap icon;
    public String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
