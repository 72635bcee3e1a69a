/*
 * The "waiting for payment" page (layout obvivan_wait_pay) shown while the user pays an order
 * outside the game: on opening it hands the pay page (payUrl) to a pay app or the browser
 * (payWebType 1) or opens it in a web page dialog above itself (payWebType 2). "已完成支付" asks
 * the server for the order state (CheckOrderStateTask, order from the URL's order_no) and closes;
 * "取消" just closes. Nothing here marks an order paid.
 */
package com.obvivan.sdk.web_ui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.api.CheckOrderStateTask;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.dialog.ObvivanViewFactory;

import java.util.HashMap;

public class ObviVanWaitPayView extends ObviVanBaseView {

    public static final int PAY_WEB_TYPE_APP = 1;
    public static final int PAY_WEB_TYPE_PAGE = 2;

    private final String mPayUrl;
    private final int mPayWebType;

    public ObviVanWaitPayView(Activity activity, int viewType, HashMap<String, String> hashMap, int layoutResId) {
        super(activity, viewType, hashMap, layoutResId);
        mPayUrl = param("payUrl");
        mPayWebType = intParam("payWebType");
        initView();
        openPayPage();
    }

    private void initView() {
        TextView tips = mView.findViewById(ResourcesUtil.getViewID(mActivity, "obvivan_wait_pay_tips"));
        tips.setText("请在打开的支付页面完成支付，完成后点击“已完成支付”");
        mView.findViewById(ResourcesUtil.getViewID(mActivity, "obvivan_wait_pay_done")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckOrderStateTask().execute(getOrderNo());
                WebViewWindowManager.closeDialog();
            }
        });
        mView.findViewById(ResourcesUtil.getViewID(mActivity, "obvivan_wait_pay_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewWindowManager.closeDialog();
            }
        });
    }

    private void openPayPage() {
        if (mPayUrl.isEmpty()) {
            return;
        }
        if (mPayWebType == PAY_WEB_TYPE_PAGE) {
            // posted, so the page opens above this view's dialog once that one is shown
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    WebViewWindowManager.openHtmlWithTitleBarPage(mPayUrl, "支付", 0, 0, ObvivanViewFactory.VIEW_TYPE_WEB_VIEW, "");
                }
            });
            return;
        }
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mPayUrl)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(mActivity, "未找到可用的支付应用");
        }
    }

    public String getOrderNo() {
        String orderNo = Uri.parse(mPayUrl).getQueryParameter("order_no");
        return orderNo == null ? "" : orderNo;
    }
}
