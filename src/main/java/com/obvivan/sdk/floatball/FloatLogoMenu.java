/*
 * The float ball: a logo placed in the activity's own window (on its decor view, so no overlay
 * permission is needed) at the left (location 0) or right (1) edge, a third of the way down. It
 * can be dragged and snaps back to the nearer edge. A tap runs the ball click listener when one is
 * set (otherwise it opens or closes the menu); a long press opens or closes the menu, a row of
 * FloatMenuView entries beside the logo, toward the middle of the screen. The logo carries a red
 * dot while any entry has one. Built through Builder...showWithListener, which also shows it.
 */
package com.obvivan.sdk.floatball;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout root holds one horizontal row, the logo frame and the menu view, in an order set
 * by mLocation. The root sits in the decor view with top-left or top-right gravity and a top
 * margin; dragging switches it to plain left and top margins, and release restores edge gravity.
 */
public class FloatLogoMenu {

    /**
     * Values for defaultLocation and mLocation; the constructor maps anything other than LEFT to
     * RIGHT.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Called only from hide(), not from destroyFloat or collapse.
     */
    public interface Listener {
        void onHide();
    }

    private final Activity mActivity;
    private final Builder mBuilder;
    /**
     * Gets item clicks through FloatMenuView and dismiss() each time collapse closes a visible
     * menu.
     */
    private final FloatMenuView.OnMenuClickListener mMenuListener;
    private List<FloatItem> mItems;
    /**
     * Current edge; a drag release changes it, and it decides both the row order and the
     * horizontal gravity.
     */
    private int mLocation;

    private final FrameLayout mRoot;
    private final LinearLayout mRow;
    private final FrameLayout mLogoFrame;
    private final ImageView mLogo;
    private final View mLogoDot;
    private final FloatMenuView mMenuView;

    /**
     * Builds the view tree without attaching it; show() adds it to the window.
     */
    private FloatLogoMenu(Builder builder, FloatMenuView.OnMenuClickListener menuListener) {
        mBuilder = builder;
        mActivity = builder.activity;
        mMenuListener = menuListener;
        // A null list becomes an empty one, so the loops over items need no null check.
        mItems = builder.items == null ? new ArrayList<FloatItem>() : builder.items;
        // Any value other than LEFT, e.g. 5, is treated as RIGHT.
        mLocation = builder.defaultLocation == LEFT ? LEFT : RIGHT;

        mRoot = new FrameLayout(mActivity);
        mRow = new LinearLayout(mActivity);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        mRow.setGravity(Gravity.CENTER_VERTICAL);
        mRoot.addView(mRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 48 dp in pixels for the current density, e.g. 144 px at density 3.
        int logoSize = dp(48);
        mLogoFrame = new FrameLayout(mActivity);
        mLogo = new ImageView(mActivity);
        mLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (builder.logo != null) {
            mLogo.setImageBitmap(builder.logo);
        }
        // The oval uses backMenuColor, the menu's colour when no drawable is set, with 6 dp
        // padding so the bitmap sits inside the circle.
        if (builder.drawCircleMenuBg) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(builder.backMenuColor);
            mLogo.setBackground(circle);
            int pad = dp(6);
            mLogo.setPadding(pad, pad, pad, pad);
        }
        mLogoFrame.addView(mLogo, new FrameLayout.LayoutParams(logoSize, logoSize));
        mLogoDot = new View(mActivity);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        mLogoDot.setBackground(red);
        // 10 dp red dot in the logo's top-end corner; setFloatItemList decides whether it is
        // visible.
        mLogoFrame.addView(mLogoDot, new FrameLayout.LayoutParams(dp(10), dp(10), Gravity.TOP | Gravity.END));

        // drawRedPointNum is handed to FloatMenuView unchanged.
        mMenuView = new FloatMenuView(mActivity, builder.drawRedPointNum);
        // A background drawable takes precedence over backMenuColor.
        if (builder.bgDrawable != null) {
            mMenuView.setBackground(builder.bgDrawable);
        } else {
            mMenuView.setBackgroundColor(builder.backMenuColor);
        }
        mMenuView.setOnMenuClickListener(menuListener);
        // The menu starts hidden; only toggleMenu makes it visible.
        mMenuView.setVisibility(View.GONE);

        mLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a ball click listener a tap first closes the menu and then passes the click
                // on, so the menu opens only by long press.
                if (mBuilder.ballClickListener != null) {
                    collapse();
                    mBuilder.ballClickListener.onClick(v);
                } else {
                    toggleMenu();
                }
            }
        });
        mLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleMenu();
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same touch.
                return true;
            }
        });
        // DragListener returns false for down and for small moves, so the ImageView's click and
        // long-press handling still see those touches.
        mLogo.setOnTouchListener(new DragListener());

        // Fills the menu and sets the logo dot, then orders the row for the starting edge.
        setFloatItemList(mItems);
        placeRow();
    }

    public boolean show() {
        try {
            // Returns false without attaching anything when the activity is missing, finishing or
            // destroyed.
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return false;
            }
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            // Added only once; later calls just make it visible again and bring it above the decor
            // view's other children.
            if (mRoot.getParent() == null) {
                decor.addView(mRoot, edgeParams());
            }
            mRoot.setVisibility(View.VISIBLE);
            mRoot.bringToFront();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isShow() {
        // True only when attached and VISIBLE; an attached but hidden ball reports false.
        return mRoot.getParent() != null && mRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * The root stays attached, so show() brings it back at its last position; the onHide listener
     * runs after hiding.
     */
    public void hide() {
        collapse();
        mRoot.setVisibility(View.GONE);
        if (mBuilder.listener != null) {
            mBuilder.listener.onHide();
        }
    }

    /**
     * After detaching, a later show() adds the root again, and edgeParams keeps the top margin
     * from its last layout params.
     */
    public void destroyFloat() {
        collapse();
        ViewGroup parent = (ViewGroup) mRoot.getParent();
        if (parent != null) {
            parent.removeView(mRoot);
        }
    }

    /**
     * dismiss() is sent only when the menu was visible, so repeated collapses notify once.
     */
    public void collapse() {
        if (mMenuView.getVisibility() == View.VISIBLE) {
            mMenuView.setVisibility(View.GONE);
            if (mMenuListener != null) {
                mMenuListener.dismiss();
            }
        }
    }

    public boolean isExpanded() {
        return mMenuView.getVisibility() == View.VISIBLE;
    }

    /**
     * Replaces the menu's list and recomputes the logo dot, shown when any item has a non-empty
     * dotNum; e.g. dotNum values null, "" and "3" show it because of the third.
     */
    public void setFloatItemList(List<FloatItem> items) {
        mItems = items == null ? new ArrayList<FloatItem>() : items;
        mMenuView.setItems(mItems);
        boolean anyDot = false;
        for (FloatItem item : mItems) {
            anyDot |= item.dotNum != null && !item.dotNum.isEmpty();
        }
        mLogoDot.setVisibility(anyDot ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens only when there are items; with an empty list a tap does nothing.
     */
    private void toggleMenu() {
        if (isExpanded()) {
            collapse();
        } else if (!mItems.isEmpty()) {
            mMenuView.setVisibility(View.VISIBLE);
        }
    }

    /** Logo at the screen edge, the menu on its inner side. */
    private void placeRow() {
        // Views are removed and re-added in the order for the current edge, so the menu always
        // sits on the logo's side toward the screen middle.
        mRow.removeAllViews();
        if (mLocation == LEFT) {
            mRow.addView(mLogoFrame);
            mRow.addView(mMenuView);
        } else {
            mRow.addView(mMenuView);
            mRow.addView(mLogoFrame);
        }
    }

    /**
     * Gravity pins the root to the current edge; the top margin is kept from existing FrameLayout
     * params, else it is a third of the screen height, e.g. 800 on a 2400 px tall display.
     */
    private FrameLayout.LayoutParams edgeParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | (mLocation == LEFT ? Gravity.LEFT : Gravity.RIGHT));
        ViewGroup.LayoutParams old = mRoot.getLayoutParams();
        params.topMargin = old instanceof FrameLayout.LayoutParams
                ? ((FrameLayout.LayoutParams) old).topMargin
                : mActivity.getResources().getDisplayMetrics().heightPixels / 3;
        return params;
    }

    /**
     * Rounded to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dp(float dp) {
        return (int) (dp * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Moves the ball with the finger once it went past the touch slop; on release it snaps to an edge. */
    private class DragListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates of the finger and root position at ACTION_DOWN; each move is
         * applied relative to these.
         */
        private float downX;
        private float downY;
        private int startLeft;
        private int startTop;
        /**
         * Set once a move passes the touch slop, and kept until release.
         */
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            // Before show() attaches the root there is nothing to move, so the touch is left to
            // the logo's own handlers.
            if (parent == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startLeft = mRoot.getLeft();
                    startTop = mRoot.getTop();
                    dragging = false;
                    // Down is not consumed, so the ImageView still starts its click and long-press
                    // tracking.
                    return false;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    int slop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
                    // Within the slop on both axes the touch is still a tap, e.g. with slop 24 a
                    // move of 10 by 20 px does nothing.
                    if (!dragging && Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                        return false;
                    }
                    // On the first real move the menu closes and the pending long press and
                    // pressed state are cleared; because the moves and the release are then
                    // consumed here, releasing after a drag is not taken as a click.
                    if (!dragging) {
                        dragging = true;
                        collapse();
                        v.cancelLongPress();
                        v.setPressed(false);
                    }
                    // Gravity switches to top-left, so the margins act as absolute positions while
                    // dragging.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                    // Clamped inside the parent, e.g. parent 1080 wide, root 150 wide: startLeft
                    // 900 plus dx 100 gives 1000, clamped to 930.
                    params.leftMargin = clamp(startLeft + (int) dx, parent.getWidth() - mRoot.getWidth());
                    params.topMargin = clamp(startTop + (int) dy, parent.getHeight() - mRoot.getHeight());
                    mRoot.setLayoutParams(params);
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release without a drag goes on to the logo's own click handling.
                    if (!dragging) {
                        return false;
                    }
                    dragging = false;
                    // Snaps by the root's centre, e.g. left 300 and width 150 give centre 375,
                    // below 540 on a 1080 wide parent, so LEFT.
                    mLocation = mRoot.getLeft() + mRoot.getWidth() / 2 < parent.getWidth() / 2 ? LEFT : RIGHT;
                    // The row is reordered before the new params are set, so the menu side matches
                    // the new edge.
                    placeRow();
                    // edgeParams keeps the dragged top margin and replaces the left margin with
                    // edge gravity.
                    mRoot.setLayoutParams(edgeParams());
                    return true;
                default:
                    return false;
            }
        }

        private int clamp(int value, int max) {
            // A negative max, when the root is larger than the parent, is raised to 0, so the
            // position pins at 0.
            return Math.max(0, Math.min(value, Math.max(0, max)));
        }
    }

    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean drawCircleMenuBg;
        /**
         * Used for the menu background when no drawable is set and for the logo circle.
         */
        private int backMenuColor = 0xFFE4E3E1;
        private Drawable bgDrawable;
        private List<FloatItem> items;
        /**
         * RIGHT unless defaultLocation changes it.
         */
        private int defaultLocation = RIGHT;
        private boolean drawRedPointNum;
        private View.OnClickListener ballClickListener;
        private Listener listener;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        /**
         * Turns on the oval backMenuColor background behind the logo.
         */
        public Builder drawCicleMenuBg(boolean draw) {
            this.drawCircleMenuBg = draw;
            return this;
        }

        public Builder backMenuColor(int color) {
            this.backMenuColor = color;
            return this;
        }

        public Builder setBgDrawable(Drawable drawable) {
            this.bgDrawable = drawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> items) {
            this.items = items;
            return this;
        }

        public Builder defaultLocation(int location) {
            this.defaultLocation = location;
            return this;
        }

        public Builder drawRedPointNum(boolean draw) {
            this.drawRedPointNum = draw;
            return this;
        }

        public Builder setOnFloatBallClickListener(View.OnClickListener listener) {
            this.ballClickListener = listener;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the menu with this item click listener and shows it. */
        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener menuListener) {
            // The menu keeps a reference to this builder and reads ballClickListener and listener
            // at event time, so later changes to those on the builder take effect.
            FloatLogoMenu menu = new FloatLogoMenu(this, menuListener);
            // The result of show() is ignored, so the returned menu may be unattached if the
            // activity was finishing; isShow() tells.
            menu.show();
            return menu;
        }
    }
}
