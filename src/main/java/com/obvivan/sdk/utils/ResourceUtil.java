package com.obvivan.sdk.utils;

import android.content.Context;

import com.obvivan.framework.util.ResourcesUtil;

/**
 * 按名字查找资源 id（getIdentifier）；找不到时为 0。与 ResourcesUtil 同一实现。
 */
public class ResourceUtil extends ResourcesUtil {

    public static int getId(Context context, String name) {
        return getViewID(context, name);
    }
}
