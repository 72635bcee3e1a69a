/*
 * Requests device identifiers from the MSA SDK through MdidSdkHelper.InitSdk and relays them to an
 * AppIdsUpdater through a small inner listener.
 */
package com.zg.fusion.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class FusionOaidHelper {

    public static interface AppIdsUpdater {
        void onIdsUpdate(boolean isSupport, String oaid, String vaid, String aaid);
    }

    /**
     * Get OAID from MSA enabled devices
     */
    public int getDeviceIds(Context cxt, AppIdsUpdater idsUpdater) {
        // The logged delta covers only the InitSdk call. The ids reach the updater through the
        // listener, and the int returned is InitSdk's own result code.
        final long t1 = System.currentTimeMillis();
        int r = initMdidSdk(cxt, idsUpdater);
        final long delta = System.currentTimeMillis() - t1;
        Log.d("FusionSDK", this.getClass().getSimpleName() + " -- return value: " + String.valueOf(r) + " offset : " + delta);
        return r;
    }

    private int initMdidSdk(Context cxt, AppIdsUpdater idsUpdater) {
        return MdidSdkHelper.InitSdk(cxt, true, new MyIdentifierListener(idsUpdater));
    }

    private static final class MyIdentifierListener implements IIdentifierListener {

        private final AppIdsUpdater appIdsUpdater;
        public MyIdentifierListener(AppIdsUpdater appIdsUpdater) {
            this.appIdsUpdater = appIdsUpdater;
        }

        @Override
        public void OnSupport(boolean isSupport, IdSupplier supplier) {
            // Each id starts as an empty string, so a null supplier still reaches the updater with
            // empty ids and the support flag.
            String oaid = "";
            String aaid = "";
            String vaid = "";
            if (supplier != null) {
                oaid = supplier.getOAID();
                aaid = supplier.getAAID();
                vaid = supplier.getVAID();
            }
            if (appIdsUpdater != null) {
                // Arguments follow the updater's order, with vaid before aaid, which differs from
                // the order they are read above.
                appIdsUpdater.onIdsUpdate(isSupport, oaid, vaid, aaid);
            }
        }

    }

}
