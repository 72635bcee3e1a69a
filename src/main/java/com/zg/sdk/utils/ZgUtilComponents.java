/*
 * Initializes ZgSP, then ZgFileUtil, from one context; before this runs, both return defaults or
 * null.
 */
package com.zg.sdk.utils;

import android.content.Context;

/**
 * 统一初始化 SDK 的工具类
 */
public class ZgUtilComponents {

    public static void init(Context context) {
        ZgSP.init(context);
        ZgFileUtil.init(context);
    }

    private ZgUtilComponents() {
    }
}
