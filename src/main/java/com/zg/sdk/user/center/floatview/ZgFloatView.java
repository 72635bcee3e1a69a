/*
 * Builds the floating ball view as a FrameLayout holding a 52dp image and an 8dp red dot on top of
 * it. The image is decoded from a file on the io scheduler and set on the main scheduler, falling
 * back to a bundled drawable when the file is missing or decoding fails. Whether the dot shows
 * comes from the current user info, and its corner comes from the side flag the caller passes.
 */
package com.zg.sdk.user.center.floatview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.common.base.work.FusionWork;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.user.ZgUserManager;
import com.zg.sdk.utils.ZgFileUtil;

import java.io.File;
import java.util.Objects;

public class ZgFloatView extends FrameLayout {

    private final ImageView ivBall;
    private final View redDot;

    public ZgFloatView(Context context) {
        super(context);
        // 捕获点击事件
        setClickable(true);
        // 可聚焦
        setFocusable(true);

        ivBall = new ImageView(getContext());
        redDot = new View(getContext());

        // Both child views must exist before this call, because init adds them as children and
        // configures them.
        init();
    }

    private void init() {
        // The image load is only started here; on the file path the bitmap arrives later, after
        // the view may already be attached.
        getFloatViewBitmap();
        ivBall.setScaleType(ImageView.ScaleType.FIT_XY);

        int size = FusionResUtil.dip2px(getContext(), 52);
        addView(ivBall, new LayoutParams(size, size));

        redDot.setBackgroundResource(FusionResUtil.getInstance().getDrawableId("zg_sdk_user_float_view_red_dot"));
        redDot.setVisibility(VISIBLE);
        int size2 = FusionResUtil.dip2px(getContext(), 8);
        LayoutParams redDotParams = new LayoutParams(size2, size2);
        // Only the top margin is fixed here; the horizontal gravity and side margin are set later
        // by updateRedDot.
        redDotParams.topMargin = FusionResUtil.dip2px(getContext(), 8);
        addView(redDot, redDotParams);
    }

    /**
     * The container's own alpha is left untouched; only the ball and dot fade, so the helper's 0.5
     * and 1 values apply to the children alone.
     */
    @Override
    public void setAlpha(float alpha) {
        if (ivBall != null) {
            ivBall.setAlpha(alpha);
        }
        if (redDot != null) {
            redDot.setAlpha(alpha);
        }
    }

    private void getFloatViewBitmap() {
        ImageView floatView = ivBall;
        File floatViewImage = ZgFileUtil.getLightLogoPath();
        if (floatViewImage != null && floatViewImage.exists()) {
            // The decoded bitmap is dispatched once and the work is finished; onNext sets it, and
            // onError sets the default drawable instead.
            FusionWork.<Bitmap>create(dispatcher -> {
                Bitmap bitmap = BitmapFactory.decodeFile(floatViewImage.getPath());
                dispatcher.dispatch(bitmap);
                dispatcher.finish();
            }).workOn(IFusionSchedulers.io)
                    .reportOn(IFusionSchedulers.main)
                    .work(onNext -> {
                        floatView.setImageBitmap(onNext);
                    }, onError -> {
                        floatView.setImageResource(FusionResUtil.getInstance().getDrawableId("zg_sdk_float_view_img"));
                    });
        } else {
            floatView.setImageResource(FusionResUtil.getInstance().getDrawableId("zg_sdk_float_view_img"));
        }
    }

    /**
     * Forcing VISIBLE first does not guarantee the dot stays: updateRedDot can hide it again from
     * the user info.
     */
    public void showRedDot(boolean isLeft){
        redDot.setVisibility(View.VISIBLE);
        updateRedDot(isLeft);
    }

    public void updateRedDot(boolean isLeft) {
        ZgUserInfo userInfo = ZgUserManager.getInstance().getUserInfo();
        boolean isShowRedDot = false;
        if (userInfo != null) {
            // The dot shows when the real-name status is anything but "1", or when it is "1" but
            // the phone is empty; with no user info it stays hidden.
            isShowRedDot = !Objects.equals(userInfo.getRealNameStatus(), "1");
            if (!isShowRedDot) {
                isShowRedDot = TextUtils.isEmpty(userInfo.getPhone());
            }
        }
        redDot.setVisibility(isShowRedDot ? View.VISIBLE : View.GONE);
        // Layout params are only touched while the dot is visible; a hidden dot keeps its old
        // corner.
        if(redDot.getVisibility() != View.VISIBLE) return;
        int redDotSize = FusionResUtil.dip2px(getContext(), 8);
        FrameLayout.LayoutParams redDotParams = (LayoutParams) redDot.getLayoutParams();
        // A left-docked ball has its left part past the screen edge, so the dot goes to the
        // top-right corner, 3dp in; the opposite for the right side. Gravity decides which of the
        // two margins has effect.
        if(isLeft) {
            redDotParams.gravity = Gravity.RIGHT | Gravity.TOP;
            redDotParams.rightMargin = FusionResUtil.dip2px(getContext(), 3);
        }else{
            redDotParams.gravity = Gravity.LEFT | Gravity.TOP;
            redDotParams.leftMargin = FusionResUtil.dip2px(getContext(), 3);
        }
        redDot.setLayoutParams(redDotParams);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
