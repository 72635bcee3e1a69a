/*
 * A statistics / ad-tracking module. ZgMonitorManager creates each one by class name from the
 * meta-data zg_module_collect_name (a no-arg constructor is needed) and fans every event out to
 * them.
 */
package com.zg.monitor.api;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public interface IMonitorProxy {

    void onApplicationCreate(Application application, String gameId, String platform);

    void onAgreementAccept(Application application);

    void setOaid(String oaid);

    void setUploadDataListener(IOnUploadTfDataListener listener);

    void onLaunchApp(Context context);

    void collectLogin(String userId, String channel);

    void collectRegister(String userId, String channel);

    void onResume(Context context);

    void onPause(Context context);

    void collectPay(Context context, String orderNo, String userId, String productId, int count, String currency,
                    String payWay, String productName, float totalPrice, boolean isVirtualCurrencyAmount, Map<String, String> map);

    void collectOrderId(Context context, String orderNo, String userId, String productId, float price, Map<String, String> orderIdMap);

    void onExit(Context context);

    void collectLevel(Context context, int type, String level, String roleName, String nick, String nickLevel,
                      String zoneName, int power, long balance);
}
