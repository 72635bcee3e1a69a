/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service)
 * JVerifyUIClickCallback: the tap on a custom view added to the auth page.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
