/*
 * The row of menu entries that the float ball expands: each entry shows its icon and title on its
 * background colour, and a red dot when its dotNum is set (with the number in it when
 * drawRedPointNum is on). A tap reports the entry's position and title.
 */
package com.obvivan.sdk.floatball;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Each entry becomes a FrameLayout holding a vertical icon-and-title cell, with a dot view layered
 * in its top-end corner. Entries are laid out left to right, in list order.
 */
public class FloatMenuView extends LinearLayout {

    /**
     * onItemClick receives the entry's index in the list last given to setItems, together with its
     * title.
     */
    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }

    /**
     * Fixed at construction, so dot size and text cannot change for an existing view. It is read
     * while each entry is built.
     */
    private final boolean mDrawRedPointNum;
    private OnMenuClickListener mListener;

    public FloatMenuView(Context context, boolean drawRedPointNum) {
        super(context);
        this.mDrawRedPointNum = drawRedPointNum;
        // The 4dp padding is converted through dp, so on a density of 2.0 it becomes 8px on each
        // side.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(4);
        setPadding(pad, pad, pad, pad);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.mListener = listener;
    }

    public void setItems(List<FloatItem> items) {
        // Old entries are always removed first, so each call replaces the row rather than
        // appending to it. A null list leaves the row empty.
        removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            addView(itemView(i, items.get(i)));
        }
    }

    private View itemView(final int position, final FloatItem item) {
        FrameLayout frame = new FrameLayout(getContext());
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(dp(6), dp(4), dp(6), dp(4));
        // bgColor and titleColor are used as colour ints directly. A null icon leaves the 28dp
        // ImageView empty, but the space is still reserved.
        cell.setBackgroundColor(item.bgColor);

        ImageView icon = new ImageView(getContext());
        if (item.icon != null) {
            icon.setImageBitmap(item.icon);
        }
        cell.addView(icon, new LayoutParams(dp(28), dp(28)));

        TextView title = new TextView(getContext());
        title.setText(item.title);
        title.setTextColor(item.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        cell.addView(title, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(cell, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView dot = new TextView(getContext());
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        dot.setBackground(red);
        dot.setTextColor(Color.WHITE);
        dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        dot.setGravity(Gravity.CENTER);
        // A null or empty dotNum hides the dot with GONE. Any other string, even "0", shows it.
        boolean hasDot = item.dotNum != null && !item.dotNum.isEmpty();
        dot.setVisibility(hasDot ? VISIBLE : GONE);
        // The dot is 16dp when it carries a number and 8dp when it is a plain dot. The size is
        // picked even when the dot is hidden.
        int size = mDrawRedPointNum ? dp(16) : dp(8);
        if (mDrawRedPointNum && hasDot) {
            dot.setText(item.dotNum);
        }
        frame.addView(dot, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));

        // The tap listener sits on the frame, so a tap anywhere on the cell or the dot reports the
        // entry. Taps are ignored while no listener is set.
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position, item.title);
                }
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp(2);
        params.rightMargin = dp(2);
        frame.setLayoutParams(params);
        return frame;
    }

    /**
     * Rounds to the nearest pixel. For example, dp(6) at density 2.75 gives 16.5 + 0.5 = 17.0,
     * which becomes 17px.
     */
    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
