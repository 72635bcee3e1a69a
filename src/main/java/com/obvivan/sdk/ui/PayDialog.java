/*
 * Payment on an emulator, where no pay app can be handed the order: the order's pay page shown in
 * a dialog (layout obvivan_dialog_pay) inside the game. "已完成支付" asks the server for the order
 * state (CheckOrderStateTask) and closes; the close button just closes. Nothing here marks an
 * order paid.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvivan.sdk.api.CheckOrderStateTask;
import com.obvivan.sdk.pay.PayTools;
import com.obvivan.sdk.utils.ResourceUtil;

/**
 * Each instance belongs to one order. The order number, set in the constructor, drives both the
 * title and the page URL.
 */
public class PayDialog extends BaseDialog {

    private final Activity mActivity;
    private final String mOrderNo;
    private WebView mWebView;
    private WebViewHelper mWebViewHelper;

    public PayDialog(Activity activity, String orderNo) {
        super(activity, ResourceUtil.getStyleId(activity, "ObvivanDialogStyle"));
        this.mActivity = activity;
        this.mOrderNo = orderNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mActivity, "obvivan_dialog_pay"));
        // Outside touches do not close it, so it ends only through its two buttons or Back.
        setCanceledOnTouchOutside(false);

        TextView title = findViewById(ResourceUtil.getId(mActivity, "obvivan_pay_title"));
        title.setText("订单支付：" + mOrderNo);

        FrameLayout container = findViewById(ResourceUtil.getId(mActivity, "obvivan_pay_web_container"));
        mWebView = new WebView(mActivity);
        // WebViewHelper turns on JavaScript and attaches the page bridge, so the pay page can
        // reach window.ObviVanSDK.
        mWebViewHelper = new WebViewHelper(mWebView);
        mWebViewHelper.initWebView(mActivity);
        container.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // getPayUrl URL-encodes the order number and turns null into an empty value, so a null
        // order still yields a loadable URL.
        mWebView.loadUrl(PayTools.getPayUrl(mOrderNo));

        findViewById(ResourceUtil.getId(mActivity, "obvivan_pay_btn_done")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order-state request is started first. The dialog then closes without waiting
                // for the answer, so any result is handled by CheckOrderStateTask, not here.
                new CheckOrderStateTask().execute(mOrderNo);
                dismiss();
            }
        });
        findViewById(ResourceUtil.getId(mActivity, "obvivan_pay_btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public String getOrderNo() {
        return mOrderNo;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nulling the field after destroy means a later onStop will not destroy the same WebView a
        // second time.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
