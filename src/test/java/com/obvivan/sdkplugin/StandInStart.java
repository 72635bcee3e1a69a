package com.obvivan.sdkplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvivan.framework.GfSDKConfig;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stub.server.StandInServer;

/** Test helper: the stand-in server started with settings, and the app started through its replies. */
public final class StandInStart {

    /** (Re)starts the stand-in with these settings (name, value, ...), as -Dstandin.<name>=<value> gives them. */
    public static void server(String... settings) throws IOException {
        StandInServer.stop();
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty("standin." + settings[i], settings[i + 1]);
        }
        try {
            StandInServer.start(StandInServer.DEFAULT_PORT);
        } finally {
            for (int i = 0; i < settings.length; i += 2) {
                System.clearProperty("standin." + settings[i]);
            }
        }
    }

    /**
     * Own-account mode as a server with isl 1 brings it: init stores the flag and asks for a restart;
     * the restarted app's attachBaseContext swaps the plugins, and its game activity inits again.
     */
    public static AppActivity ownAccount() throws InterruptedException {
        init();
        GFSDKPlugin.getInstance().attachBaseContext(RuntimeEnvironment.getApplication());
        return init();
    }

    private static AppActivity init() throws InterruptedException {
        AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
        GfSDKConfig.getInstance().setIsInit(false);
        GFSDKPlugin.getInstance().init(act);
        for (int i = 0; i < 400 && !GfSDKConfig.getInstance().isInit(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return act;
    }

    private StandInStart() {
    }
}
