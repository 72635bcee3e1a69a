/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) LevelLogger: the
 * auth page logs its events by level, and the level is the event code the app's
 * AuthPageEventListener receives (3 privacy clause opened, 6 box checked, 7 box unchecked).
 */
package cn.jiguang.verifysdk.ui;

import cn.jiguang.verifysdk.util.JLog;

public class LevelLogger {

    public static void log(int level, String msg) {
        JLog.debug("LevelLogger", level + ": " + msg);
        AuthPageActivity.event(level, msg);
    }
}
