/*
 * Stand-in for the statistics / ad-tracking modules (ad attribution SDKs) that ZgMonitorManager
 * loads by the class names in the meta-data zg_module_collect_name; none can be had here. It
 * logs each event, and once the privacy agreement is accepted it hands a tf record for each
 * register (type 1) and login (type 2) to the upload listener, as such modules do.
 */
package com.zg.monitor.proxy;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zg.monitor.api.IMonitorProxy;
import com.zg.monitor.api.IOnUploadTfDataListener;

import java.util.HashMap;
import java.util.Map;

public class StubMonitorProxy implements IMonitorProxy {

    private static final String TAG = "StubMonitorProxy";
    private static final String PF_NAME = "stub";

    private IOnUploadTfDataListener listener;
    private boolean agreementAccepted;
    private String oaid;

    @Override
    public void onApplicationCreate(Application application, String gameId, String platform) {
        Log.d(TAG, "onApplicationCreate gameId : " + gameId + " platform : " + platform);
    }

    @Override
    public void onAgreementAccept(Application application) {
        agreementAccepted = true;
        Log.d(TAG, "onAgreementAccept");
    }

    @Override
    public void setOaid(String oaid) {
        this.oaid = oaid;
        Log.d(TAG, "setOaid : " + oaid);
    }

    @Override
    public void setUploadDataListener(IOnUploadTfDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLaunchApp(Context context) {
        Log.d(TAG, "onLaunchApp");
    }

    @Override
    public void collectLogin(String userId, String channel) {
        Log.d(TAG, "collectLogin userId : " + userId + " channel : " + channel);
        upload(userId, 2);
    }

    @Override
    public void collectRegister(String userId, String channel) {
        Log.d(TAG, "collectRegister userId : " + userId + " channel : " + channel);
        upload(userId, 1);
    }

    @Override
    public void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    @Override
    public void collectPay(Context context, String orderNo, String userId, String productId, int count, String currency,
                           String payWay, String productName, float totalPrice, boolean isVirtualCurrencyAmount, Map<String, String> map) {
        Log.d(TAG, "collectPay orderNo : " + orderNo + " userId : " + userId + " totalPrice : " + totalPrice);
    }

    @Override
    public void collectOrderId(Context context, String orderNo, String userId, String productId, float price, Map<String, String> orderIdMap) {
        Log.d(TAG, "collectOrderId orderNo : " + orderNo + " userId : " + userId + " price : " + price);
    }

    @Override
    public void onExit(Context context) {
        Log.d(TAG, "onExit");
    }

    @Override
    public void collectLevel(Context context, int type, String level, String roleName, String nick, String nickLevel,
                             String zoneName, int power, long balance) {
        Log.d(TAG, "collectLevel type : " + type + " level : " + level + " roleName : " + roleName);
    }

    private void upload(String userId, int type) {
        IOnUploadTfDataListener currentListener = listener;
        if (!agreementAccepted || currentListener == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("type", String.valueOf(type));
        map.put("pf_name", PF_NAME);
        if (oaid != null) {
            map.put("oaid", oaid);
        }
        currentListener.uploadTfData(map);
    }
}
