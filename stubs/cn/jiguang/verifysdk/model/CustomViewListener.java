/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service)
 * CustomViewListener: the auth page is told of a tap on a custom content view.
 */
package cn.jiguang.verifysdk.model;

public interface CustomViewListener {
    void onCustomViewClicked(CustomView customView);
}
