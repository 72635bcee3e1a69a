/*
 * Shows a payment page in a WebView and turns what happens there into outcomes sent through
 * FusionPayActivityNotifyManager. Enter is sent on start; finish, cancel or failed is each
 * followed by finish(). The page URL comes from the KEY_PAY_URL extra. WeChat pay requests get a
 * Referer header, and wallet-scheme links go to the installed app. Page scripts call the object
 * named webView to mark the pay click, start an order check or open help. Subclasses supply the
 * Referer, the help dialog and the order-query worker.
 */
package com.zg.common.base.pay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.order.FusionCheckOrderResult;
import com.zg.common.base.dialog.ZgProgressDialog;
import com.zg.common.base.error.pay.CommonPayErrorList;
import com.zg.common.base.utils.ZgNavigationBarUtil;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.fusion.work.base.worker.IFusionWorker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class CommonBasePayActivity extends Activity {

    /**
     * Intent extra holding the page URL; an absent or empty value makes onCreate report
     * ERROR_PARAMS_ERROR_EMPTY_PAY_URL and close.
     */
    protected static final String KEY_PAY_URL = "KEY_PAY_URL";
    private static final String TAG = "FusionCutPayActivity";
    private WebView mWebView;
    private View ivBack;
    private ZgProgressDialog progress;
    private String payUrl;
    /**
     * Set by the page's payClick call; decides whether a close counts as finish (true) or cancel
     * (false).
     */
    private boolean payClicked;
    /**
     * Set once a wallet app has been launched, so that the next onResume with this app in the
     * foreground reports finish.
     */
    private boolean h5PayStarted = false;
    /**
     * Handle of the latest order query, disposed before a new one starts so that only the newest
     * check reports.
     */
    private IFusionDisposable checkOrderWorker;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) ZgNavigationBarUtil.hideNavigation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before setContentView; Android rejects it after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(FusionResUtil.getInstance().getLayoutByName("activity_zg_fusion_cut_pay"));

        Intent intent = getIntent();
        String payUrl = intent.getStringExtra(KEY_PAY_URL);
        ErrorBean error = checkInputParams(payUrl);
        // payUrl is stored before the error branch so that a failure report still carries the
        // value it was given.
        this.payUrl = payUrl;

        ZgNavigationBarUtil.hideNavigation(this);
        if (error != null) {
            dispatchFailed(error);
            return;
        }
        // Enter is sent only for a non-empty URL; the close button then maps to finish or cancel
        // by payClicked.
        dispatchEnter(this.payUrl);
        ivBack = findViewById(FusionResUtil.getInstance()
                .getIdByName("fusion_web_close"));
        ivBack.setOnClickListener(view -> {
            if (payClicked) {
                dispatchFinish();
            } else {
                dispatchCancel();
            }

        });
        mWebView = findViewById(FusionResUtil.getInstance()
                .getIdByName("fusion_web_view"));
        h5PayStarted = false;
        initWebView();
    }

    @Override
    public void onBackPressed() {
        String url = mWebView.getUrl();
        // Three cases. A URL with the return-page marker ends as finish. A page other than the
        // start URL with history steps back. Otherwise the visit closes as finish or cancel by
        // payClicked.
        if (!TextUtils.isEmpty(url) && url.contains("xy_inner_ext=xy_return_page")) {
            dispatchFinish();
            return;
        }
        if (!Objects.equals(url, payUrl) && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (payClicked) {
                dispatchFinish();
            } else {
                dispatchCancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean currentOnForeground = appOnForeground();
        // Coming back after a wallet launch is taken as the end of payment and reported as finish,
        // with no order check. If the app is not judged foreground, the activity stays open.
        if (h5PayStarted) {
            if (currentOnForeground) {
                dispatchFinish();
            }
        }
    }

    /**
     * Looks for a running process named like the package with foreground importance; a null list
     * or any thrown error gives false.
     */
    private boolean appOnForeground() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initWebView() {
        initSetting();
        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                logD("准备加载:" + url);
                if (TextUtils.isEmpty(url))
                    return false;

                // WeChat H5 pay pages are reloaded with the subclass's Referer header; with an
                // empty referer the WebView loads the URL as is.
                if (url.contains("wx.tenpay.com/cgi-bin")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    String referer = getWechatH5PayReferer();
                    if (TextUtils.isEmpty(referer))
                        return false;
                    extraHeaders.put("Referer", referer);
                    mWebView.loadUrl(url, extraHeaders);
                    return true;
                }

                //微信或者支付宝的功能,拦截,并且如果安装了相关客户端,就吊起支付页面
                boolean isWechatPayClientUrl = isWechatPayClientUrl(url);
                boolean isAliPayClientUrl = isAliPayClientUrl(url);
                // Wallet-scheme links are sent out as an ACTION_VIEW intent, and the WebView is
                // hidden while the wallet app handles payment.
                if (isWechatPayClientUrl || isAliPayClientUrl) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // When no installed app resolves the link, the error names the wallet whose
                    // scheme matched, and dispatchFailed closes the activity.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        CommonBasePayActivity.this.startActivity(intent);
                        mWebView.setVisibility(View.GONE);
                        h5PayStarted = true;
                    } else {
                        ErrorBean error;
                        if (isWechatPayClientUrl) {
                            error = CommonPayErrorList.ERROR_PAY_WEIXIN_NOT_INSTALLED;
                        } else if (isAliPayClientUrl) {
                            error = CommonPayErrorList.ERROR_PAY_ZHIFUBAO_NOT_INSTALLED;
                        } else {
                            error = CommonPayErrorList.ERROR_PAY_TYPE_NOT_SUPPORT;
                        }

                        dispatchFailed(error);
                    }
                    // True keeps the WebView from loading the scheme link itself, whether or not
                    // an app was found.
                    return true;
                }

                // Every other URL loads normally in the WebView.
                return false;
            }

        });
        Map<String, String> extraHeaders = new HashMap<>();
        // Only this first request carries the User-Agent header; later navigations go through the
        // WebViewClient without it.
        extraHeaders.put("User-Agent", "Android");
        mWebView.loadUrl(this.payUrl, extraHeaders);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    private void initSetting() {
        WebSettings webSetting = mWebView.getSettings();
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webSetting.setDisplayZoomControls(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setAllowFileAccess(true);
        // Page scripts reach FusionCutJs under the name webView, and only its @JavascriptInterface
        // methods are callable.
        mWebView.addJavascriptInterface(new FusionCutJs(), "webView");
    }

    private boolean isWechatPayClientUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        // Prefix match only: any URL starting with this scheme and path counts as a WeChat client
        // link.
        return url.startsWith("weixin://wap/pay?");
    }

    private boolean isAliPayClientUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        return url.startsWith("alipays://platformapi/startApp");
    }

    /**
     * Page JavaScript calls these methods on a WebView background thread, so work touching views
     * or the activity is posted with runOnUiThread.
     */
    private class FusionCutJs {

        @JavascriptInterface
        public void PayConfirm() {
            logD("PayConfirm");
            //这里需要查询订单确定点击成功

            runOnUiThread(CommonBasePayActivity.this::checkOrderWhenFinish);

        }

        @JavascriptInterface
        public void payClick() {
            // Only sets the flag; the outcome is sent later, when the page closes.
            payClicked = true;
            logD("payClick");
        }

        @JavascriptInterface
        public void anLog(final String json) {
            logD("from js anLog : " + json);
        }

        @JavascriptInterface
        public void Services() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog helpDialog = getHelpDialog();
                    if(helpDialog != null)
                        helpDialog.show();
                }
            });
        }

    }

    /**
     * May return null, and then the page's Services call shows nothing.
     */
    protected abstract Dialog getHelpDialog();

    private ErrorBean checkInputParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return CommonPayErrorList.ERROR_PARAMS_ERROR_EMPTY_PAY_URL;
        }
        return null;
    }

    /**
     * An empty value makes WeChat pay URLs load without a Referer.
     */
    protected abstract String getWechatH5PayReferer();

    /**
     * A null error becomes ERROR_PAY_UNKNOWN, so listeners still receive a code and a message.
     */
    private void dispatchFailed(ErrorBean e) {
        if (e == null) {
            e = CommonPayErrorList.ERROR_PAY_UNKNOWN;
        }
        dispatchFailed(e.getCode(), e.getMsg());
    }

    /**
     * Each dispatch method notifies listeners first and then calls finish(), so one call ends the
     * activity.
     */
    private void dispatchFailed(String code, String msg) {
        FusionPayActivityNotifyManager.getInstance()
                .dispatchFailed(payUrl, code, msg);
        finish();
    }

    private void dispatchCancel() {
        FusionPayActivityNotifyManager.getInstance()
                .dispatchCancel(payUrl);
        finish();
    }

    private void dispatchFinish() {
        FusionPayActivityNotifyManager.getInstance()
                .dispatchFinish(payUrl);
        finish();
    }


    /**
     * Unlike the other dispatch methods, enter leaves the activity open.
     */
    private void dispatchEnter(String url) {
        FusionPayActivityNotifyManager.getInstance()
                .dispatchEnter(url);
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String text) {
        String msg = text == null ? "加载中..." : text;
        getProgress().show(msg);
    }

    public void dismissLoading() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    private ZgProgressDialog getProgress() {
        if (progress == null) {
            progress = new ZgProgressDialog(this);
        }
        return progress;
    }

    /**
     * With no query worker, the outcome falls back to payClicked. Otherwise the query runs on the
     * io scheduler and reports on main. A paid result, an unpaid one and a thrown error all end as
     * finish, since payFailed only calls dispatchFinish.
     */
    private void checkOrderWhenFinish() {

        // A repeated PayConfirm disposes of the earlier query so that its result is dropped.
        if (checkOrderWorker != null) {
            checkOrderWorker.dispose();
        }

        IFusionWorker<FusionCheckOrderResult> queryOrderWorker = getQueryOrderWorker();
        if (queryOrderWorker == null) {
            if (payClicked) {
                dispatchFinish();
            } else {
                dispatchCancel();
            }
            return;
        }
        showLoading();
        checkOrderWorker = queryOrderWorker

                .workOn(IFusionSchedulers.io)
                .reportOn(IFusionSchedulers.main)
                .work(result -> {
                    if (result.paySuccess()) {
                        dispatchFinish();
                    } else {
                        payFailed();
                    }

                    dismissLoading();

                }, throwable -> {
                    payFailed();

                    dismissLoading();
                });
    }

    protected abstract IFusionWorker<FusionCheckOrderResult> getQueryOrderWorker();

    /**
     * Kept apart from dispatchFinish, so a failed order check is reported as finish rather than as
     * failed.
     */
    private void payFailed() {
        dispatchFinish();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        if (null != mWebView) {
            // The page is blanked and its history cleared, and the view is detached from its
            // parent before destroy(). The null check covers onCreate returning early on an empty
            // URL, when the view was never looked up.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // 清除历史记录
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    private void logD(String msg) {
        FusionLog.d(TAG, msg);
    }
}
