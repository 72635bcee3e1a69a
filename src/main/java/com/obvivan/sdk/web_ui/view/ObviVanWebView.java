/*
 * A web page in a dialog (layout obvivan_web): an optional title bar (isShowTitleBar "1") with
 * the title and a close button, and a WebView that loads webUrl, or shows webContent as HTML when
 * there is no URL. webWidth/webHeight (px) size the page; without them it takes the dialog's
 * size. The page gets the page bridge (window.ObviVanSDK) and ObviVanWebviewChromeClient (file
 * inputs, camera/microphone requests). A nextParam reaches the page as a URL query parameter.
 */
package com.obvivan.sdk.web_ui.view;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.sdk.js.JavaScriptInterface;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.web_logic.ObviVanWebviewChromeClient;

import java.util.HashMap;

/**
 * The page sizes come from the parameters exactly as parsed, and the WebView exists only between
 * initView and the first onClose.
 */
public class ObviVanWebView extends ObviVanBaseView {

    private final int mWebPageHeight;
    private final int mWebPageWidth;
    private WebView mWebView;

    public ObviVanWebView(Activity activity, int viewType, HashMap<String, String> hashMap, int layoutResId) {
        super(activity, viewType, hashMap, layoutResId);
        // Both sizes must be read before initView, which uses them; intParam turns a missing or
        // non-numeric value into 0.
        mWebPageHeight = intParam("webHeight");
        mWebPageWidth = intParam("webWidth");
        initView();
    }

    private void initView() {
        View titleBar = mView.findViewById(ResourcesUtil.getViewID(mActivity, "obvivan_web_title_bar"));
        TextView title = mView.findViewById(ResourcesUtil.getViewID(mActivity, "obvivan_web_title"));
        View close = mView.findViewById(ResourcesUtil.getViewID(mActivity, "obvivan_web_close"));
        FrameLayout container = mView.findViewById(ResourcesUtil.getViewID(mActivity, "obvivan_web_container"));

        // Only the exact value "1" shows the title bar; a missing key reads as "" and hides it.
        titleBar.setVisibility("1".equals(param("isShowTitleBar")) ? View.VISIBLE : View.GONE);
        title.setText(param("webTitle"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewWindowManager.closeDialog();
            }
        });

        // Both values must be positive before either is applied; with webWidth "800" and no
        // webHeight, the height is 0, so the container keeps its layout size.
        if (mWebPageHeight > 0 && mWebPageWidth > 0) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = mWebPageWidth;
            params.height = mWebPageHeight;
            container.setLayoutParams(params);
        }

        // The WebView is created in code on the host activity and held in a field, so onClose can
        // destroy this exact instance.
        mWebView = new WebView(mActivity);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(ObviVanWebviewChromeClient.getInstance());
        // The bridge is added before the load below, because an object added to a WebView only
        // appears in pages loaded after it.
        mWebView.addJavascriptInterface(new JavaScriptInterface(mActivity, mWebView), JavaScriptInterface.NAME);
        container.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        String url = param("webUrl");
        String nextParam = param("nextParam");
        if (!url.isEmpty()) {
            mWebView.loadUrl(nextParam.isEmpty() ? url
                    : Uri.parse(url).buildUpon().appendQueryParameter("nextParam", nextParam).build().toString());
        } else {
            // A null base URL gives the inline HTML no origin of its own, and an empty webContent
            // loads a blank page.
            mWebView.loadDataWithBaseURL(null, param("webContent"), "text/html", "UTF-8", null);
        }
    }

    /**
     * These return the requested sizes, with 0 when none was given, not the size the view was laid
     * out at.
     */
    public int getWebPageHeight() {
        return mWebPageHeight;
    }

    public int getWebPageWidth() {
        return mWebPageWidth;
    }

    @Override
    public void onClose() {
        // The field is nulled after destroy, so a second onStop of the dialog does not touch a
        // destroyed WebView.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
