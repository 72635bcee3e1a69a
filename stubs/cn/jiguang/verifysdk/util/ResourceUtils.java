/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) ResourceUtils:
 * finds the app's resources by name (0 when there is none) and loads an image from a file path.
 */
package cn.jiguang.verifysdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;

public class ResourceUtils {

    /**
     * A drawable, or else a mipmap, of that name.
     */
    public static int getDrawableId(Context context, String name) {
        int id = getId(context, name, "drawable");
        return id != 0 ? id : getId(context, name, "mipmap");
    }

    public static int getAnimId(Context context, String name) {
        return getId(context, name, "anim");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    /**
     * The image of a file path; null when the path names no readable file (it is then taken as a
     * resource name by the callers).
     */
    public static Drawable loadDrawable(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return Drawable.createFromPath(path);
    }

    public static Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    private static int getId(Context context, String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
