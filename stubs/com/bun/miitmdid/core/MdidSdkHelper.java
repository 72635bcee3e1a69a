/*
 * Stand-in for the MSA OAID SDK (device identifier service), which can't be had here. Like the
 * service on a supporting device it answers through the listener with anonymous identifiers: a
 * random id made on first use and kept in this app's private preferences (so it stays the same
 * until the app data is cleared), standing for the device's OAID, the developer's VAID and the
 * app's AAID.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    private static final String PREFS = "miitmdid_stand_in";

    /**
     * @return 0 : the result has been given to the listener
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String oaid = idFor(sp, "oaid");
        final String vaid = idFor(sp, "vaid");
        final String aaid = idFor(sp, "aaid");
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }

                @Override
                public String getVAID() {
                    return vaid;
                }

                @Override
                public String getAAID() {
                    return aaid;
                }
            });
        }
        return 0;
    }

    private static synchronized String idFor(SharedPreferences sp, String key) {
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(key, id).apply();
        }
        return id;
    }
}
