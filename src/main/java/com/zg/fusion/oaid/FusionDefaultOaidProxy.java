/*
 * Adapts FusionOaidHelper to IFusionOaidProxy, passing the support flag and the OAID, VAID and
 * AAID values unchanged to the caller's IOaidResultCallback through one helper per proxy.
 */
package com.zg.fusion.oaid;

import android.content.Context;

import com.zg.common.base.oaid.IFusionOaidProxy;
import com.zg.common.base.oaid.IOaidResultCallback;

public class FusionDefaultOaidProxy implements IFusionOaidProxy {

    FusionOaidHelper oaidHelper = new FusionOaidHelper();

    @Override
    public void getDeviceIds(Context context, IOaidResultCallback callback) {
        oaidHelper.getDeviceIds(context, (support, oaid, vaid, aaid) -> callback.onOaidCallback(support, oaid, vaid, aaid));
    }

}
