/*
 * Configures a WebView and loads a page into it, and supplies a client that hands tel: links to
 * the system. initWebViewSetting enables JavaScript, DOM storage, zoom support, caching and form
 * saving, and installs a CommonWebViewClient bound to the given activity. It then loads the URL
 * with a fixed User-Agent header, or shows an inline message when FusionNetWorkUtils reports no
 * network. Settings and client are applied before the load starts, so the first page already uses
 * them.
 */
package com.zg.common.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zg.common.base.utils.initable.FusionLog;

import java.util.HashMap;
import java.util.Map;

public class FusionWebViewUtil {
    private static final String TAG = "Fusion-webview-util";

    /**
     * The suppression covers the deprecated WebSettings setters called below.
     */
    @SuppressWarnings("deprecation")
    public static void initWebViewSetting(WebView webView, Activity activity, String url) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setSupportZoom(true);          //支持缩放
        settings.setSaveFormData(true);//保存表单数据
        settings.setSavePassword(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()
        settings.setBuiltInZoomControls(false);// 不使用内置缩放控件
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setSupportMultipleWindows(false);// 多窗口
        //隐藏缩放控件
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);//是否使用缓存
        //开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        //设置默认编码
        settings.setDefaultTextEncodingName("utf-8");
        // 设置 Webview JS的支持
        settings.setJavaScriptEnabled(true);//js交互
        // 设置可以访问地理位置
        settings.setGeolocationEnabled(true);
        // 设置缓存空间大小
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //设置打开页面的监听
        webView.setWebViewClient(new CommonWebViewClient(activity));
        // 有网络时加载页面, 否则显示提示
        if (FusionNetWorkUtils.isNetworkAvailable(activity)) {
            // Logged at error level, but FusionLog prints only while the debug switch is on.
            FusionLog.e(TAG, url);
            Map<String, String> map = new HashMap<>();
            // These extra headers go only with this initial request, not with later navigations
            // inside the page.
            map.put("User-Agent", "Android");
            //请求网络
            webView.loadUrl(url, map);
        } else {
            // With no network, an inline HTML message replaces the page, and no retry is scheduled
            // here.
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null);
        }
    }

    /**
     * 监视跳转页面
     */
    public static class CommonWebViewClient extends WebViewClient {
        /**
         * Context used to start the dial intent; initWebViewSetting passes an Activity, so no
         * new-task flag is needed.
         */
        private final Context context;

        public CommonWebViewClient(Context context) {
            this.context = context;
        }

        /**
         * Returning true for tel: links stops the WebView from loading them itself; null and every
         * other URL get the default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            //拨打电话
            if (url.startsWith("tel:")) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
