/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) GifImageView, the
 * auth page's root layout that can show a GIF background. Here the GIF resource is set as the
 * background drawable, and started when that drawable is animatable.
 */
package cn.jiguang.verifysdk.ui;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

public class GifImageView extends RelativeLayout {

    public GifImageView(Context context) {
        super(context);
    }

    public void setGifImage(int resId) {
        setBackgroundResource(resId);
        Drawable background = getBackground();
        if (background instanceof Animatable) {
            ((Animatable) background).start();
        }
    }
}
