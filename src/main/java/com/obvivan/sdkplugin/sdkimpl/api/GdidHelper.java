/*
 * The platform device id (gdid): requestDeviceInfo sends this device's description to the server,
 * which answers {gdid}; the id is kept in the "obvivan_device" preferences. gdid() answers at once
 * from the cache (code 1), otherwise after the request (code 1, or 0 with the Android id when the
 * server could not be reached).
 */
package com.obvivan.sdkplugin.sdkimpl.api;

import android.app.Activity;
import android.content.Context;

import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdkplugin.bean.GFDeviceInfo;
import com.obvivan.sdkplugin.sdkimpl.utils.PhoneInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance per process; gdid() calls that find no cached id queue their callbacks in waiting,
 * and a single server request answers them all.
 */
public class GdidHelper {
    public interface GDIDCallback {
        void onGetGDID(String gdid, int code);
    }

    private static final String PREFS = "obvivan_device";
    private static final String KEY_GDID = "gdid";
    private static GdidHelper sInstance;

    private final Context context;
    /**
     * waiting and requesting are read and written only under the lock on waiting; requesting is
     * true while a device request is in flight.
     */
    private final List<GDIDCallback> waiting = new ArrayList<>();
    private boolean requesting;

    private GdidHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GdidHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GdidHelper(context);
        }
        return sInstance;
    }

    String getCachedGdid() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_GDID, "");
    }

    public void gdid(Context context, GDIDCallback callback) {
        String cached = getCachedGdid();
        // A cached id answers at once on the caller's thread, with no network call.
        if (!StringUtil.isEmpty(cached)) {
            callback.onGetGDID(cached, 1);
            return;
        }
        synchronized (waiting) {
            // Queued before request(), so if a request is already in flight, its response answers
            // this callback too.
            waiting.add(callback);
        }
        request();
    }

    public void requestDeviceInfo(Activity activity) {
        // Queues no callback: the reply only fills the cache, and any gdid() callers queued
        // meanwhile are answered by it.
        request();
    }

    /** Device facts are read without runtime permissions, so a grant changes nothing here. */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    private void request() {
        synchronized (waiting) {
            // A second caller returns here; its callback is already in waiting and gets the
            // running request's result.
            if (requesting) {
                return;
            }
            requesting = true;
        }
        GFDeviceInfo device = PhoneInfo.getInstance(context).getDeviceInfo();
        JSONObject body = Api.fields("device_id", device.deviceId);
        Api.deviceInfo(body, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String gdid = jsonObject.optString("gdid");
                if (!StringUtil.isEmpty(gdid)) {
                    // An empty gdid is not stored; apply() updates the in-memory preferences at
                    // once, so getCachedGdid sees the new id before the disk write ends.
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_GDID, gdid).apply();
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                // The answer comes from the preferences, not from the reply, so whatever id is
                // stored at this point goes out with code 1.
                String gdid = getCachedGdid();
                int code = 1;
                if (StringUtil.isEmpty(gdid)) {
                    gdid = device.deviceId;
                    code = 0;
                }
                List<GDIDCallback> callbacks;
                // The flag is cleared and the batch taken under one lock, so a later gdid() either
                // joins this batch or starts a new request; callbacks then run on a copy after the
                // lock is released.
                synchronized (waiting) {
                    requesting = false;
                    callbacks = new ArrayList<>(waiting);
                    waiting.clear();
                }
                for (GDIDCallback callback : callbacks) {
                    callback.onGetGDID(gdid, code);
                }
            }
        });
    }
}
