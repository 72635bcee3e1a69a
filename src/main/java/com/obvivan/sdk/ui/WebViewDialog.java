/*
 * Shows a page in a dialog with a title bar. onCreate builds a WebView in code, puts it in the
 * layout's container and loads the URL; dismiss detaches and destroys that WebView.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvivan.sdk.utils.ResourceUtil;

/**
 * 带标题栏和关闭按钮的网页弹窗，用于用户协议、隐私政策等页面。
 */
public class WebViewDialog extends BaseDialog {
    private final Activity mActivity;
    private final String mTitle;
    private final String mUrl;
    private WebView mWebView;

    public WebViewDialog(Activity activity, String title, String url) {
        super(activity, ResourceUtil.getStyleId(activity, "ObviVanDialog"));
        mActivity = activity;
        mTitle = title;
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mActivity, "obvivan_dialog_webview"));
        TextView tvTitle = findViewById(ResourceUtil.getId(mActivity, "tv_webview_title"));
        tvTitle.setText(mTitle);
        findViewById(ResourceUtil.getId(mActivity, "btn_webview_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FrameLayout container = findViewById(ResourceUtil.getId(mActivity, "layout_webview_container"));
        mWebView = new WebView(mActivity);
        // A plain WebViewClient keeps link navigation inside this view rather than sending it to a
        // browser. JavaScript stays at the WebView default (off), unlike pages set up through
        // WebViewHelper.
        mWebView.setWebViewClient(new WebViewClient());
        container.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void dismiss() {
        // Android expects a WebView to be out of the view tree before destroy(), so it is removed
        // from its container first. Nulling the field makes a second dismiss skip this block.
        super.dismiss();
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
