/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service)
 * AuthPageEventListener: events of the auth page (1 closed, 2 opened, 3 privacy clause opened,
 * 6 box checked, 7 box unchecked, 8 login button tapped).
 */
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
