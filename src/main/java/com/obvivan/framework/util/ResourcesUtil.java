/*
 * Looks up resource ids of the app package by name.
 */
package com.obvivan.framework.util;

import android.content.Context;

/**
 * Each getter resolves a name of one resource type in the app's own package through getIdentifier,
 * which returns 0 when no resource matches.
 */
public class ResourcesUtil {
    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getViewID(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
