/*
 * Looks up resource ids by name and type in the app's own package, converts dp to pixels, and
 * reports screen size and orientation. One shared instance from a holder class keeps the context
 * set by init. The id lookups call checkInit and throw IllegalStateException before init. dip2px
 * and getOrientation work from the argument they are given instead.
 */
package com.zg.common.base.utils.initable;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 获取资源文件id
 */
public class FusionResUtil {
    private Context context;

    private FusionResUtil() {
    }

    public static FusionResUtil getInstance() {
        return Holder.instance;
    }

    public void init(Context mContext) {
        context = mContext;
    }

    /**
     * dp 转 px
     *
     * @return int
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }


    public int getColorByName(String colorName) {
        return getResourceId(colorName, "color");
    }

    public int getStringResByName(String stringName) {
        return getResourceId(stringName, "string");
    }

    /**
     * get the resources's layout id by name
     *
     * @return int
     */
    public int getLayoutByName(String layoutName) {
        return getResourceId(layoutName, "layout");
    }

    /**
     * get the resources's id by name
     *
     * @return int
     */
    public int getIdByName(String idName) {
        return getResourceId(idName, "id");
    }

    public int getResourceId(String name, String type) {
        checkInit();
        // getIdentifier returns 0 when no resource matches the name and type, so callers receive 0
        // for an unknown name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getDrawableId(String name) {
        checkInit();
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    public int getAnimId(String name) {
        checkInit();
        return context.getResources().getIdentifier(name, "anim",
                context.getPackageName());
    }

    public int getStyle(String name) {
        checkInit();
        return context.getResources().getIdentifier(name, "style",
                context.getPackageName());
    }

    private void checkInit() {
        if (context == null) {
            throw new IllegalStateException("you should init ResUtil before use it");
        }
    }

    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // getMetrics reports the area available to the app, which can leave out system bars, so
        // the value may be less than the physical width.
        d.getMetrics(dm);
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getMetrics(dm);
        return dm.heightPixels;
    }


    /**
     * 获取横竖屏
     *
     * @param activity 上下文
     * @return 横竖屏 数值
     */
    public int getOrientation(Activity activity) {
        // A null activity yields SCREEN_ORIENTATION_UNSPECIFIED (-1). Otherwise the result is a
        // Configuration.ORIENTATION_* constant, which is a different set of values from
        // ActivityInfo's.
        if (activity == null) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        Configuration mConfiguration = activity.getResources().getConfiguration();
        //获取设置的配置信息
        return mConfiguration.orientation;
    }

    /**
     * SingletonHolder
     */
    public static class Holder {
        /**
         * Created once when Holder is first loaded and shared by every getInstance caller.
         */
        private static final FusionResUtil instance = new FusionResUtil();
    }
}
