/*
 * Role heartbeat: while the player is logged in and a role has been reported, tells the platform
 * every five minutes that the role is online (Api.roleHeartbeat).
 */
package com.obvivan.sdkplugin.sdkimpl.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class GFGameRoleInfoAlarmService extends Service {
    /**
     * 5 × 60 × 1000 = 300000 ms, five minutes between ticks.
     */
    static final long INTERVAL_MS = 5 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself on every tick, sent or not, so heartbeats resume once a login and a role
     * are present.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (GfSDKConfig.isLogin && GfSDKConfig.gameRoleInfo != null) {
                // The reply is ignored; a failed heartbeat waits for the next tick.
                Api.roleHeartbeat(GfSDKConfig.gameRoleInfo, new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onResponse() {
                    }
                });
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps repeated start commands from stacking several loops; the first tick
        // comes a full interval after start.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MS);
        // If the system kills the service, it recreates it and calls onStartCommand again, which
        // restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the loop once the service is gone.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
