/*
 * Payment on a phone: the order's pay page is handed to a pay app or the browser, with the
 * "waiting for payment" page (web page dialog type 3) over the game until the user comes back and
 * asks for the order state. The pay page of an order is the platform's /page/pay?order_no=...
 */
package com.obvivan.sdk.pay;

import android.app.Activity;
import android.net.Uri;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.view.ObviVanWaitPayView;

public class PayTools {

    private static PayTools sInstance;

    public static synchronized PayTools getInstance() {
        if (sInstance == null) {
            sInstance = new PayTools();
        }
        return sInstance;
    }

    public static String getPayUrl(String orderNo) {
        return GfSDKConfig.HH_SDK_HOST + "/page/pay?order_no=" + Uri.encode(orderNo == null ? "" : orderNo);
    }

    public void showAppPayDialog(Activity activity, String orderNo) {
        WebViewWindowManager.getInstance().setActivity(activity);
        WebViewWindowManager.openWaitPage(getPayUrl(orderNo), ObviVanWaitPayView.PAY_WEB_TYPE_APP);
    }
}
