/*
 * Stand-in for the JPush client SDK (a push device service), which no registry here serves.
 * There is no push backend: init marks the SDK started for this process, and the alias, tags and
 * channel the app sets are kept per app in the SharedPreferences file "jpush_stand_in" (keys
 * "alias", "tags" as a string set, "channel"). Calls before init are refused, as the SDK does.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";

    private static boolean debugMode;
    private static boolean initialized;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
        logD("init " + context.getPackageName());
    }

    public static void setAlias(Context context, int sequence, String alias) {
        SharedPreferences prefs = prefs(context, "setAlias");
        if (prefs != null) {
            prefs.edit().putString("alias", alias).apply();
            logD("alias set, sequence " + sequence + ": " + alias);
        }
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        SharedPreferences prefs = prefs(context, "setTags");
        if (prefs != null) {
            // A null entry (unknown game or plan id) is not a tag.
            Set<String> kept = new HashSet<>(tags);
            kept.remove(null);
            prefs.edit().putStringSet("tags", kept).apply();
            logD("tags set, sequence " + sequence + ": " + kept);
        }
    }

    public static void setChannel(Context context, String channel) {
        SharedPreferences prefs = prefs(context, "setChannel");
        if (prefs != null) {
            prefs.edit().putString("channel", channel).apply();
            logD("channel set: " + channel);
        }
    }

    private static SharedPreferences prefs(Context context, String call) {
        if (!initialized) {
            Log.w(TAG, call + " refused: JPush is not initialized");
            return null;
        }
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void logD(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
