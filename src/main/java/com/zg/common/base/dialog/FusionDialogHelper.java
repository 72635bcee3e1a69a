/*
 * Shapes a Dialog for the current screen. initStyle makes it impossible to dismiss by an outside
 * touch or the back key, and initSize centres the window and sizes it from the display's pixel
 * size and orientation.
 */
package com.zg.common.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.WindowManager;

public class FusionDialogHelper {

    public static void initStyle(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }



    public static void initSize(Dialog dialog) {
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog must already have a window; the edited attributes only take effect once
        // written back with setAttributes.
        if (lp != null) {

            lp.gravity = Gravity.CENTER;
            lp.width = getWidth(dialog.getContext());
            lp.height = getHeight(dialog.getContext());
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * 获取dialog对话框的高度
     */
    private static int getHeight(Context context) {
        int orientation = getScreenOrientation(context);
        int height = 0;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait takes 55% of the height, e.g. 2000 px gives 1100; landscape takes 85%, e.g.
            // 1080 px gives 918.
            height = (int) (heightPixels * 0.55);
        } else {
            height = (int) (heightPixels * 0.85);
        }
        return height;
    }

    private static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }


    /**
     * 获取dialog对话框的宽度
     */
    private static int getWidth(Context context) {
        int orientation = getScreenOrientation(context);
        int width = 0;
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait takes 85% of the width, e.g. 1080 px gives 918; landscape takes 40%, e.g.
            // 2400 px gives 960. Any orientation other than portrait, undefined included, takes
            // the landscape branch.
            width = (int) (widthPixels * 0.85);
        } else {
            width = (int) (widthPixels * 0.4);
        }
        return width;
    }

}
