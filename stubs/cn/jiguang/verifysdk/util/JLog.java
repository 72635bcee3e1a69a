/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) logger: debug
 * lines only in debug mode (JVerificationInterface.setDebugMode), warnings and errors always.
 */
package cn.jiguang.verifysdk.util;

import android.util.Log;

import cn.jiguang.verifysdk.api.JVerificationInterface;

public class JLog {

    public static void debug(String tag, String msg) {
        if (JVerificationInterface.isDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
