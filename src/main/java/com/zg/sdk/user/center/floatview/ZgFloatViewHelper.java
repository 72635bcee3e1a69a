/*
 * Shows one ZgFloatView as an application window above a single Activity and keeps it docked to a
 * screen edge. show() creates the view and window params once, adds the window at x=10dp, and
 * posts a snap to the nearest edge after 500ms; touch drags move the params, and a release posts
 * the snap again. The snap animates x to an edge with about 2/5 of the ball hidden, then fades the
 * ball to half alpha. A global layout listener re-posts the snap when the visible frame changes
 * size, and onDestroy and onConfigChange act only for the activity given to init.
 */
package com.zg.sdk.user.center.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.zg.common.base.utils.initable.FusionResUtil;

/**
 * 悬浮球显示的逻辑的封装
 */
public class ZgFloatViewHelper {

    // 主线程处理工具
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The host whose window manager and decor view every window call goes through; cleared by
     * onDestroy.
     */
    private Activity activity;
    private ZgFloatView floatView;
    // 执行靠边动作的事件
    private final Runnable animSideAction = this::floatViewToSide;
    // 展示信息
    private WindowManager.LayoutParams floatViewParams;
    // 是否正在显示中
    private boolean isShowing;
    /**
     * The last snap animator started, kept so that cancelAction can stop it mid-run.
     */
    private ValueAnimator toSideAnim;
    // 点击事件回调
    private View.OnClickListener onClickListener;

    /**
     * 初始化
     */
    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * 展示悬浮球
     */
    public void show() {
        final Activity activity = this.activity;
        if (activity == null) return;
        // A ball that is already showing is not added again.
        if (isShowing) return;
        // Both init steps do nothing once their field is set, so a show after a hide reuses the
        // same view and params, keeping the last y.
        initFloatView();
        initFloatViewParams();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        ZgFloatView floatView = this.floatView;
        if (wm == null || floatView == null) {
            return;
        }
        floatView.setAlpha(1f);
        isShowing = true;
        // 初始放在左边
        int mLeft = FusionResUtil.dip2px(activity, 10);
        // x is reset to 10dp on every show, while y keeps the last dragged or clamped value.
        floatViewParams.x = mLeft;
        // The view is not laid out yet, so its width is 0 and leftSide compares 10dp against half
        // the screen width, placing the dot for the left side.
        floatView.updateRedDot(leftSide());
        wm.addView(floatView, floatViewParams); // 展示悬浮球

        // 0.5 秒后吸附到边框
        handler.postDelayed(animSideAction, 500);
        // 记录当前 decorView 的可见宽高
        View decorView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // This size is the baseline globalListener compares later frames against.
        decorViewWidth = rect.width();
        decorViewHeight = rect.height();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalListener);
    }

    /**
     * 展示小红点
     */
    public void showRedDot(){
        if(floatView == null){
            return;
        }
        // updateRedDot inside may still hide the dot if the user info says it is not needed.
        floatView.showRedDot(leftSide());
    }

    /**
     * 隐藏悬浮球
     */
    public void hide() {
        // 如果已经隐藏了, 就不处理
        if (!isShowing) {
            return;
        }
        // Pending snaps and a running animation are stopped first so they do not update a window
        // that is being removed.
        cancelAction();
        Activity activity = this.activity;
        if (activity == null) return;
        // 移除 decor 变化监听
        View decorView = activity.getWindow().getDecorView();
        if(decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalListener);
        }


        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        ZgFloatView floatView = this.floatView;
        if (wm == null || floatView == null) {
            return;
        }
        // Removal failures are only printed; isShowing is already false, so a later hide returns
        // early.
        isShowing = false;
        try {
            wm.removeView(floatView);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Visible frame size last seen, written by show and globalListener.
     */
    private int decorViewWidth  = 0;
    private int decorViewHeight = 0;
    // 监听 decor 变化
    private final ViewTreeObserver.OnGlobalLayoutListener globalListener = () -> {
        Activity activity = this.activity;
        if(activity == null) return;
        View decorView = activity.getWindow().getDecorView();
        if(decorView == null) return;
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // 宽高互换时不处理
        if(rect.width() == decorViewHeight && rect.height() == decorViewWidth){
            return;
        }
        if(rect.width() != decorViewWidth || rect.height() != decorViewHeight) {
            decorViewWidth = rect.width();
            decorViewHeight = rect.height();
            // After onDestroy clears the params, the baseline is still updated but no snap is
            // posted.
            if(floatViewParams == null) return;
            cancelAction();
            // Each size change restarts the 500ms delay, so a burst of layout changes yields one
            // snap after it settles.
            handler.postDelayed(animSideAction, 500);
        }
    };

    /**
     * 获取窗口左侧坐标
     */
    private int getLeftEdge() {
        // Returns the left x of the decor view's visible display frame, or 0 without an activity.
        Activity activity = this.activity;
        if(activity == null) return 0;
        Rect rect = new Rect();
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        return rect.left;
    }

    private int getRightEdge() {
        Activity activity = this.activity;
        if(activity == null) return 0;
        Rect rect = new Rect();
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        // The right edge is the visible frame's left plus its width, i.e. its right x.
        return rect.left + rect.width();

    }

    /**
     * 吸附到窗口边缘
     */
    private void floatViewToSide() {
        floatViewToSide(true);
    }

    /**
     * 吸附到窗口边缘
     */
    private void floatViewToSide(boolean isAnim) {
        final ZgFloatView floatView = this.floatView;
        final WindowManager.LayoutParams floatViewParams = this.floatViewParams;
        if (floatView == null || floatViewParams == null) return;
        // 先修正一下 floatView 的位置
        fixDisplayArea(floatViewParams);
        int startX, targetX;
        int x = floatViewParams.x;
        // startX 为起点, targetX 为吸附到边缘后的目标位置
        if (leftSide()) {
            startX = x;
            // With a 156px ball, the left target is leftEdge - 62 (156*2/5 = 62.4, truncated),
            // leaving 62px beyond the left edge; the right target is rightEdge - 93 (156*3/5 =
            // 93.6), leaving 63px beyond the right edge.
            targetX = getLeftEdge() - (int) (floatView.getWidth() * 2 / 5f);
        } else {
            startX = x;
            targetX = getRightEdge() - (int) (floatView.getWidth() * 3 / 5f);
        }
        // With isAnim false, x jumps straight to the target and the dot is updated at once, with
        // no fade.
        if(!isAnim) {
            final Activity activity = this.activity;
            if (activity == null) return;
            floatViewParams.x = targetX;
            try {
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                updateFloatViewSystemUiVisibility();
                floatView.updateRedDot(leftSide());
                wm.updateViewLayout(floatView, floatViewParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }else{
            // x goes from the current position to the edge target over 300ms, one window update
            // per frame.
            ValueAnimator toSideAnim = ValueAnimator.ofInt(startX, targetX);
            this.toSideAnim = toSideAnim;
            toSideAnim.setDuration(300);
            toSideAnim.addUpdateListener(animation -> {
                final Activity activity = this.activity;
                // Fields are re-read on every frame, so after onDestroy nulls them the remaining
                // frames do nothing.
                final WindowManager.LayoutParams mFloatViewParams = this.floatViewParams;
                final ZgFloatView mFloatView = this.floatView;
                if (activity == null || mFloatViewParams == null || mFloatView == null) return;
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                try {
                    mFloatViewParams.x = (int) animation.getAnimatedValue();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    updateFloatViewSystemUiVisibility();
                    wm.updateViewLayout(mFloatView, mFloatViewParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });
            // onAnimationEnd also runs when the animator is cancelled, so a cancel from
            // cancelAction sets the alpha to 0.5 as well.
            toSideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ZgFloatView floatView = ZgFloatViewHelper.this.floatView;
                    if(floatView != null) {
                        floatView.updateRedDot(leftSide());
                        floatView.setAlpha(0.5f);
                    }
                }
            });
            toSideAnim.start();
        }
    }

    /**
     * floatViewParams and floatView must be non-null here. Example: screen width 1080, x 400,
     * width 156 gives 400 + 78 = 478 < 540, so left.
     */
    private boolean leftSide(){
        return floatViewParams.x + floatView.getWidth()/2 < FusionResUtil.getInstance().getScreenWidth() / 2;
    }

    /**
     * 取消动作
     */
    private void cancelAction() {
        // Removes a pending snap and stops a running one; both are needed because the snap may be
        // waiting or already animating.
        handler.removeCallbacks(animSideAction);
        ValueAnimator toSideAnim = this.toSideAnim;
        if (toSideAnim != null) {
            toSideAnim.cancel();
        }
    }

    private void initFloatView() {
        final Activity activity = this.activity;
        if (activity == null) return;
        ZgFloatView floatView = this.floatView;
        if (floatView == null) {
            floatView = new ZgFloatView(activity);
            this.floatView = floatView;

            // The listener is read at click time, so setOnClickListener can be called before or
            // after show.
            floatView.setOnClickListener(view -> {
                View.OnClickListener listener = this.onClickListener;
                if(listener != null){
                    listener.onClick(view);
                }
            });
            floatView.setOnTouchListener(new View.OnTouchListener() {

                private int lastX = 0;
                private int lastY = 0;
                private boolean isDrag = false; // 是否移动

                // Movement within this many pixels of the down point still counts as a tap.
                final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // The cancel must come before setAlpha(1f): a cancelled animator's end
                            // callback sets 0.5, and the later call restores full alpha.
                            cancelAction();
                            ZgFloatViewHelper.this.floatView.setAlpha(1f);
                            isDrag = false;
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE: {
                            int rawX = (int) event.getRawX();
                            int rawY = (int) event.getRawY();
                            int dx = rawX - lastX;
                            int dy = rawY - lastY;
                            // Once past the slop, isDrag stays true for the rest of the gesture.
                            // Until then lastX and lastY are not updated, so the slop is measured
                            // from the down point.
                            if (isDrag || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                                isDrag = true;
                                floatViewParams.x += dx;
                                floatViewParams.y += dy;

                                // Clamping on every move keeps the ball at least 10dp inside the
                                // screen while it is dragged.
                                fixDisplayArea(floatViewParams);

                                // 手动移动悬浮球
                                WindowManager wm = activity.getWindowManager();
                                updateFloatViewSystemUiVisibility();
                                wm.updateViewLayout(ZgFloatViewHelper.this.floatView, floatViewParams);
                                // 记录
                                lastX = rawX;
                                lastY = rawY;
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // 0.5秒后进行靠边处理
                            handler.postDelayed(animSideAction, 500);
                            break;
                    }
                    // A tap returns false, so the view's own touch handling still fires the click;
                    // once dragging, events are consumed and no click follows.
                    return isDrag;
                }
            });
            // 同步 systemUi 状态
            updateFloatViewSystemUiVisibility();
        }

    }

    /**
     * Reapplied before each window update so the ball's window keeps navigation hidden, immersive
     * sticky, while it moves.
     */
    private void updateFloatViewSystemUiVisibility() {
        ZgFloatView floatView = this.floatView;
        if (floatView == null) return;
        // systemUi 状态同步
        // 隐藏方向键
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // 布局延伸到状态栏区域
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // 粘性沉浸效果
        flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // 使得 flag 生效
        floatView.setSystemUiVisibility(flag);
    }

    /**
     * Clamps x and y in place so the ball keeps a 10dp gap from the screen width and from the
     * visible frame. Example in portrait with screen width 1080, a 156px ball and a 30px gap: x
     * ends in [30, 894].
     */
    private void fixDisplayArea(WindowManager.LayoutParams floatViewParams) {
        final Activity activity = this.activity;
        final ZgFloatView floatView = this.floatView;
        if (activity == null || floatView == null) return;
        // 是否横屏
        boolean isLandscape = FusionResUtil.getInstance().getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
        // 当前 rotation
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        int screenHeight = FusionResUtil.getInstance().getScreenHeight();
        int screenWidth = FusionResUtil.getInstance().getScreenWidth();
        // 最小的空隙, 防止悬浮球跑到屏幕外面
        int mMinGapInGlobal = FusionResUtil.dip2px(activity, 10);
        // 竖屏时, 按系统竖屏的方式去看即可
        if (!isLandscape) {
            // x
            // x 范围(屏幕宽)
            floatViewParams.x = Math.max(mMinGapInGlobal, floatViewParams.x);
            floatViewParams.x = Math.min(floatViewParams.x, screenWidth - floatView.getWidth() - mMinGapInGlobal);

            // y
            // y 范围(可见区域的上下边界)
            Rect rect = new Rect();
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(rect);
            // The visible frame's bottom y (top + height), which y is kept above.
            int visibleBottom = rect.height() + rect.top;

            // Rotations other than 0 differ only in also flooring the top bound at 0.
            if (rotation == Surface.ROTATION_0) {
                floatViewParams.y = Math.max(rect.top + mMinGapInGlobal, floatViewParams.y);
                floatViewParams.y = Math.min(floatViewParams.y, visibleBottom - floatView.getHeight() - mMinGapInGlobal);
            } else {
                floatViewParams.y = Math.max(Math.max(rect.top + mMinGapInGlobal, 0), floatViewParams.y);
                floatViewParams.y = Math.min(floatViewParams.y, visibleBottom - floatView.getHeight() - mMinGapInGlobal);
            }

        } else {
            // Both landscape branches clamp the same way: y under the smaller of the frame height
            // and the screen height, and x inside the visible frame's left and right.
            if (rotation == Surface.ROTATION_90) {
                // y 约束在上下范围中
                floatViewParams.y = Math.max(mMinGapInGlobal, floatViewParams.y);
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int maxHeight = Math.min(rect.height(), screenHeight);
                floatViewParams.y = Math.min(floatViewParams.y, maxHeight - floatView.getHeight() - mMinGapInGlobal);
                // x 约束在可见区域左右边界内
                floatViewParams.x = Math.max(rect.left + mMinGapInGlobal, floatViewParams.x);
                floatViewParams.x = Math.min(floatViewParams.x, rect.left + rect.width() - floatView.getWidth() - mMinGapInGlobal);
            } else {
                floatViewParams.y = Math.max(mMinGapInGlobal, floatViewParams.y);
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int maxHeight = Math.min(rect.height(), screenHeight);
                floatViewParams.y = Math.min(floatViewParams.y, maxHeight - floatView.getHeight() - mMinGapInGlobal);
                // x 约束在可见区域左右边界内
                floatViewParams.x = Math.max(rect.left + mMinGapInGlobal, floatViewParams.x);
                floatViewParams.x = Math.min(floatViewParams.x, rect.left + rect.width() - floatView.getWidth() - mMinGapInGlobal);
            }
        }
    }

    /**
     * Params are built only once and then reused until onDestroy clears them.
     */
    private void initFloatViewParams() {
        final Activity activity = this.activity;
        if (activity == null) return;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // 展示信息
        WindowManager.LayoutParams params = floatViewParams;
        if (params == null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int displayHeight = outMetrics.heightPixels;
            // 展示信息
            params = new WindowManager.LayoutParams();
            // 不获取焦点, 不拦截窗口外的触摸, 布局铺满屏幕且不受限制, 全屏
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.format = PixelFormat.RGBA_8888;
            // An application window added through the activity's window manager, so no overlay
            // permission is needed and it lives with that activity.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 允许使用刘海区域
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // 所有展示特征均为不启用
            params.systemUiVisibility = 0;

            // START|TOP makes x and y offsets from the top-left, which the clamping and edge math
            // assume.
            params.gravity = Gravity.START | Gravity.TOP;
            // 初始放在左边
            int mLeft = FusionResUtil.dip2px(activity, 10);
            // y starts at 20% of the display height, for example 480 on a 2400px-high display.
            params.x = mLeft;
            // y放在 1/5 处
            params.y = (int) (displayHeight * 0.2);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            this.floatViewParams = params;
        }

    }

    /**
     * cancelAction runs for any activity, but removal and clearing happen only for the one passed
     * to init; afterwards init and show must run again, and show rebuilds the view and params.
     */
    public void onDestroy(Activity activity){
        cancelAction();
        if(this.activity != activity){
            return;
        }
        if(isShowing){
            ZgFloatView floatView = this.floatView;
            if(floatView != null){
                // The touch listener is detached before removal so late touch events cannot update
                // params for a removed window.
                floatView.setOnTouchListener(null);
                Activity _activity = this.activity;
                if(_activity != null){
                    try {
                        WindowManager windowManager = _activity.getWindowManager();
                        windowManager.removeView(floatView);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            }
        }
        this.activity = null;
        this.floatView = null;
        this.floatViewParams = null;
    }

    /**
     * Stored only; the view's own click listener forwards to whatever is set when the click
     * happens.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * For the activity given to init and only while showing, any pending snap is dropped and the
     * ball re-snaps at once, with animation, to the side its current x falls on.
     */
    public void onConfigChange(Activity activity, Configuration newConfig) {
        Activity mActivity = this.activity;
        if(mActivity == null) return;
        if(mActivity != activity){
            return;
        }
        if(!isShowing){
            return;
        }
        cancelAction();
        floatViewToSide();
    }
}
