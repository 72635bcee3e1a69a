/*
 * The default rule for asking permissions again: not while the page is closing, and not within 48
 * hours of the last request, so a user who refused is not asked at every start.
 */
package com.zg.fusion.agreement.impl;

import android.app.Activity;

import com.zg.common.base.utils.initable.CommonSp;
import com.zg.fusion.agreement.proxy.IPermissionRequestStrategyProxy;
import com.zg.fusion.bean.agreement.FusionAgreementContentBean;

public class DefaultPermissionRequestStrategyProxy implements IPermissionRequestStrategyProxy {

    private static final String KEY_LAST_REQUEST_TIME = "key_fusion_permission_last_request_time";
    private static final long REQUEST_INTERVAL = 48L * 60 * 60 * 1000;

    private final Activity activity;

    public DefaultPermissionRequestStrategyProxy(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onRequestPermission(FusionAgreementContentBean.FusionPermissionBean permissionBean) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        long now = System.currentTimeMillis();
        long last = 0;
        try {
            last = Long.parseLong(CommonSp.getString(KEY_LAST_REQUEST_TIME, "0"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (last > 0 && now - last < REQUEST_INTERVAL) {
            return false;
        }
        CommonSp.putString(KEY_LAST_REQUEST_TIME, String.valueOf(now));
        return true;
    }
}
