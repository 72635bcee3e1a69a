/*
 * Help / customer-service page in a dialog: a WebView that loads the given url, with a close
 * button. Links with another scheme than http(s) (for example mqqwpa:// of QQ) are handed to the
 * app that handles them.
 */
package com.zg.sdk.user.login.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zg.common.base.dialog.BaseDialog;
import com.zg.common.base.utils.initable.FusionResUtil;

public class HelpDialog extends BaseDialog {

    /**
     * Address given at construction. It is loaded, or handed out, once when the view is created.
     */
    private final String url;
    private WebView webView;

    public HelpDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        setContentView(FusionResUtil.getInstance().getLayoutByName("zg_sdk_dialog_help"));
        setCanceledOnTouchOutside(true);
        findViewById(FusionResUtil.getInstance().getIdByName("iv_close")).setOnClickListener(v -> dismiss());
        webView = findViewById(FusionResUtil.getInstance().getIdByName("wv_help"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning false lets the WebView load http(s) pages itself. Any other scheme
                // goes to openOutside, and returning true stops the WebView from trying to load
                // it.
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                openOutside(link);
                return true;
            }
        });
        // With a null or empty url, the dialog shows only the close button and an empty WebView.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The first url follows the same scheme rule as links tapped inside the page.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(url);
        } else {
            openOutside(url);
        }
    }

    private void openOutside(String link) {
        Context context = getContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // Needed because the dialog's context may not be an Activity, and starting an activity
            // from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no app to handle the link, the start call would throw. So an unresolved link
            // falls through to the toast, as does any exception from parsing or starting.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Toast.makeText(context, "打开客服失败, 请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initSize() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (lp != null) {
            // Sized from the screen: for example, 1080 x 2400 pixels gives a centred window of 972
            // x 1920.
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            int height = getContext().getResources().getDisplayMetrics().heightPixels;
            lp.gravity = Gravity.CENTER;
            lp.width = (int) (width * 0.9);
            lp.height = (int) (height * 0.8);
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void show() {
        super.showImmersive();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // webView is null if the dialog is dismissed before onCreateView ran. Stopping the load
        // keeps the page from going on after the dialog closes.
        if (webView != null) {
            webView.stopLoading();
        }
    }
}
