/*
 * The Java object that the platform's web pages (float-window tabs, web page dialogs) reach as
 * window.ObviVanSDK. A page that changed what its red dot counts (read a message, took a gift,
 * got a customer-service answer) asks the float window to refresh that dot through the event bus
 * (105 messages, 106 gifts, 107 customer service); a page may open another page in a web page
 * dialog or close its own dialog, and can read the soft keyboard's last height, which the float
 * window measures (keyboardHeight in px, keyboardHeightPercent of the window height).
 * Bridge methods run on a WebView thread; dialog work is handed to the main thread.
 */
package com.obvivan.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obvivan.sdk.common.EventHandler;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.web_ui.WebViewWindowManager;

public class JavaScriptInterface {

    /** The name pages use: window.ObviVanSDK. */
    public static final String NAME = "ObviVanSDK";

    public static final int EVENT_REFRESH_MESSAGE_POINT = 105;
    public static final int EVENT_REFRESH_GIFT_POINT = 106;
    public static final int EVENT_REFRESH_SERVICE_POINT = 107;

    public static int keyboardHeight;
    public static float keyboardHeightPercent;

    private final Activity mActivity;
    private final WebView mWebView;

    public JavaScriptInterface(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    @JavascriptInterface
    public void refreshMessagePoint() {
        EventHandler.getInstance().post(EVENT_REFRESH_MESSAGE_POINT, null);
    }

    @JavascriptInterface
    public void refreshGiftPoint() {
        EventHandler.getInstance().post(EVENT_REFRESH_GIFT_POINT, null);
    }

    @JavascriptInterface
    public void refreshServicePoint() {
        EventHandler.getInstance().post(EVENT_REFRESH_SERVICE_POINT, null);
    }

    @JavascriptInterface
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    @JavascriptInterface
    public float getKeyboardHeightPercent() {
        return keyboardHeightPercent;
    }

    /**
     * Opens url in a web page dialog on this page's activity: viewType 1 a sized page (height and
     * width in px, 0 for the default size), 2 full screen.
     */
    @JavascriptInterface
    public void openWebPage(String url, String title, int viewType, int height, int width) {
        Logger.log("js openWebPage " + url);
        if (WebViewWindowManager.getInstance().getActivity() == null) {
            WebViewWindowManager.getInstance().setActivity(mActivity);
        }
        WebViewWindowManager.openHtmlWithTitleBarPage(url, title, height, width, viewType, "");
    }

    /** Closes the topmost web page dialog. */
    @JavascriptInterface
    public void closeWebPage() {
        WebViewWindowManager.closeDialog();
    }
}
