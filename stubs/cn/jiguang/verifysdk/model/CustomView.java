/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) CustomView: a view
 * the app adds to the auth page, where it goes, whether a tap closes the page, and its callback.
 */
package cn.jiguang.verifysdk.model;

import android.view.View;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;

public class CustomView {
    public View view;
    public boolean inNavBar;
    public boolean finishFlag;
    public JVerifyUIClickCallback clickCallback;

    public CustomView(View view, boolean inNavBar, boolean finishFlag, JVerifyUIClickCallback clickCallback) {
        this.view = view;
        this.inNavBar = inNavBar;
        this.finishFlag = finishFlag;
        this.clickCallback = clickCallback;
    }
}
