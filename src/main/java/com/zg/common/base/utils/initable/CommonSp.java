/*
 * Wraps one private SharedPreferences file behind static get and put methods; init must run first,
 * or every access throws UnsupportedOperationException from getSp.
 */
package com.zg.common.base.utils.initable;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 公共的 SharedPreferences（文件 fusion_common_sp），使用前需 init
 */
public class CommonSp {

    private static final String SP_NAME = "fusion_common_sp";

    private static SharedPreferences sp;

    public synchronized static void init(Context context) {
        // Only the first init opens the file; later calls, with any context, keep that instance.
        if (sp == null) {
            sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }

    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() makes the value readable from getString at once and writes it to disk in the
        // background.
        getSp().edit().putString(key, value).apply();
    }

    private static SharedPreferences getSp() {
        SharedPreferences sp = CommonSp.sp;
        if (sp == null) {
            throw new UnsupportedOperationException("CommonSp 未初始化, 请检查Application生命周期中是否正确调用FusionSdk对应的方法");
        }
        return sp;
    }

    private CommonSp() {
    }
}
