/*
 * Picks the help dialog from the kefu URL held by ZgKefuHelper: a ZgWxKefuDialog for WeChat URLs,
 * a HelpDialog for QQ URLs, and the WeChat dialog for any other URL.
 */
package com.zg.sdk.user.login.kefu;

import android.app.Dialog;
import android.content.Context;

import com.zg.sdk.user.login.help.HelpDialog;

public class ZgDialogFactory {


    public static Dialog getHelpDialog(Context context, String url) {
        String kefuUrl = ZgKefuHelper.getKefuUrl();
        if (ZgKefuHelper.isWxKefu(kefuUrl)) {
            return new ZgWxKefuDialog(context, kefuUrl);
        }

        if (ZgKefuHelper.isQQKefu(kefuUrl)) {
            return new HelpDialog(context, kefuUrl);
        }
        // Any URL that is neither WeChat nor QQ falls back to the WeChat dialog, so a dialog is
        // always returned.
        return new ZgWxKefuDialog(context, ZgKefuHelper.getKefuUrl());
    }
}
