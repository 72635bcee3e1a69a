/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) privacy page
 * dialog: a bar in the page's nav colours with a back button and the clause name, over a WebView
 * that loads the clause's url. loadPage shows the dialog.
 */
package cn.jiguang.verifysdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;

public class PrivacyWebDialog extends Dialog {
    private int navColor = 0xFF3973FF;
    private int navTextColor = Color.WHITE;
    private int navTextSize = 16;

    public PrivacyWebDialog(Context context, int theme) {
        super(context, theme);
    }

    public void applyConfig(JVerifyUIConfig config, Context context) {
        navColor = config.getNavColor();
        navTextColor = config.getNavTextColor();
        navTextSize = config.getNavTextSize();
    }

    public void loadPage(String url, String title) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(navColor);
        Button back = new Button(context);
        back.setText("返回");
        back.setTextColor(navTextColor);
        back.setBackgroundColor(Color.TRANSPARENT);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(navTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, navTextSize);
        bar.addView(back);
        bar.addView(titleView);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LoginUIHelper.dipToPx(context, 49)));

        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        show();
    }
}
