/*
 * A text span that, on tap, opens a HelpDialog for the stored URL using the context given at
 * construction; a null or empty URL makes the tap do nothing.
 */
package com.zg.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zg.sdk.user.login.help.HelpDialog;

/**
 * 点击后在网页弹窗中打开链接(协议、隐私政策)
 */
public class ZgClickableSpanToWebView extends ClickableSpan {
    private final Context context;
    private final String url;

    public ZgClickableSpanToWebView(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        if (TextUtils.isEmpty(url)) return;
        new HelpDialog(context, url).show();
    }
}
