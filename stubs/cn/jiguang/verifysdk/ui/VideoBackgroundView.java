/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service)
 * VideoBackgroundView: a VideoView that fills its parent, so the video covers the auth page.
 */
package cn.jiguang.verifysdk.ui;

import android.content.Context;
import android.widget.VideoView;

public class VideoBackgroundView extends VideoView {

    public VideoBackgroundView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
