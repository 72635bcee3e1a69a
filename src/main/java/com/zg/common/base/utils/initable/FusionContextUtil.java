/*
 * Process-wide holder for the Application context, created lazily by the holder class on the first
 * getInstance.
 */
package com.zg.common.base.utils.initable;

import android.content.Context;

/**
 * 持有 Application 的上下文，使用前需 init
 */
public class FusionContextUtil {

    private Context appContext;

    public void init(Context context) {
        // Stores the application context, not the argument, so passing an Activity doesn't keep it
        // alive; a later init replaces the value.
        this.appContext = context.getApplicationContext();
    }

    /**
     * @return Application 上下文，未初始化时为 null
     */
    public Context getAppContext() {
        return appContext;
    }

    private static final class Holder {
        private static final FusionContextUtil instance = new FusionContextUtil();
    }

    public static FusionContextUtil getInstance() {
        return Holder.instance;
    }

    private FusionContextUtil() {
    }
}
