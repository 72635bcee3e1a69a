/*
 * Sets up a WebView that shows a platform page inside the SDK's own dialogs: JavaScript and DOM
 * storage on, links stay in the view, the page bridge (JavaScriptInterface) attached, and the
 * page's file inputs reach handleShowFileChooser, which an owner overrides to open the chooser
 * (showFileChooser) on an activity whose result it forwards to onActivityResult.
 * loadUrlAndCheckToken loads the page with the session's official token (parameter "token"),
 * first exchanging one when it is missing or expired.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvivan.sdk.js.JavaScriptInterface;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.sdkimpl.api.OffcialApi;

public class WebViewHelper {

    public static final int REQUEST_FILE_CHOOSER = 10101;

    protected final WebView mWebView;
    private ValueCallback<Uri[]> mFilePathCallback;

    public WebViewHelper(WebView webView) {
        this.mWebView = webView;
    }

    public void initWebView(Activity activity) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                cancelFileChooser();
                mFilePathCallback = filePathCallback;
                handleShowFileChooser();
                return true;
            }
        });
        mWebView.addJavascriptInterface(new JavaScriptInterface(activity, mWebView), JavaScriptInterface.NAME);
    }

    /** Called when the page asks for a file; the owner opens the chooser here. */
    public void handleShowFileChooser() {
        Logger.log("page asks for a file");
    }

    public void showFileChooser(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            Logger.log("no file chooser: " + e);
            cancelFileChooser();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        mFilePathCallback = null;
    }

    public void loadUrlAndCheckToken(Activity activity, final String url) {
        String token = UserManager.getInstance().getOfficialToken();
        if (!TextUtils.isEmpty(token) && !UserManager.getInstance().isOfficailTokenExpire()) {
            load(url, token);
            return;
        }
        OffcialApi.exchangeOfficialToken(new OffcialApi.ExchangeTokenCallback() {
            @Override
            public void onExchangeToken(String officialToken) {
                load(url, officialToken);
            }
        });
    }

    private void load(String url, String token) {
        Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("token", token).build();
        mWebView.loadUrl(uri.toString());
    }

    private void cancelFileChooser() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }
}
