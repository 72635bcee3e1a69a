/*
 * Builds a worker that turns the shared common request parameters into an encrypted payment page
 * URL. The common parameter map is extended with user, role, server, price and order fields,
 * serialised to JSON, and encrypted with a key derived from the current time in seconds. The
 * ciphertext is appended to the base URL as p, followed by that same seconds value as ts. Nothing
 * runs until the returned worker is executed.
 */
package com.zg.sdk.http.api.order;

import android.text.TextUtils;

import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.sdk.http.api.ZgWorkApi;
import com.zg.sdk.utils.ZgEncoderUtil;
import com.zg.sdk.utils.ZgEncryptionUtil;

public class ZgOrderWorkApi {

    public static IFusionWorker<String> getCreatePayUrlWorker(CommonPayParamInfo cpPayInfo,
                                                              CommonMakeOrderResult zgOrderInfo,
                                                              String userId,
                                                              String basePayUrl,
                                                              String notifyUrl) {
        return ZgWorkApi.commonInfoWorker()
                .map(param -> {
                    param.put("uid", userId);
                    param.put("server_id", cpPayInfo.getServerId());
                    param.put("server_name", cpPayInfo.getServerName());
                    param.put("role_id", cpPayInfo.getRoleId());
                    param.put("user_name", cpPayInfo.getRoleName());
                    param.put("fee", cpPayInfo.getTotalPrice() + "");
                    param.put("callback_info", zgOrderInfo.getOrderId());
                    param.put("cpOrderId", cpPayInfo.getOrderId());
                    param.put("timestamp", System.currentTimeMillis() + "");
                    param.put("sdk", "android");
                    // device and app_name copy the values the common worker placed under deviceId
                    // and package_name, so they are null if those keys are absent.
                    param.put("device", param.get("deviceId"));
                    param.put("app_name", param.get("package_name"));
                    param.put("notify_url", notifyUrl);
                    param.put("is_majia", "0");

                    String json = FusionGsonUtil.toJson(param);
                    // ts is in seconds, while the timestamp parameter above is in milliseconds
                    // from a separate clock read.
                    String ts = String.valueOf((System.currentTimeMillis() / 1000));
                    String md5ts = ZgEncoderUtil.encodeByMD5(ts);
                    // Three doublings repeat the digest eight times, so a 32-character digest
                    // becomes 256 characters.
                    md5ts += md5ts;
                    md5ts += md5ts;
                    md5ts += md5ts;
                    String key = "";
                    // Takes every fifth character until 16 are collected, at indices 0, 5, 10 up
                    // to 75, so the repeated string needs at least 76 characters to fill the key.
                    for (int i = 0; i <= md5ts.length() - 1 && key.length() < 16; i = i + 5) {
                        key += md5ts.charAt(i);
                    }
                    String p = ZgEncryptionUtil.encrypt(json, key);

                    String payUrl = basePayUrl;
                    if (TextUtils.isEmpty(payUrl)) {
                        payUrl = "";
                    }

                    String ret;
                    // Chooses the separator: "a/pay" gives "a/pay?p=...", "a/pay?" gives
                    // "a/pay?p=...", and "a/pay?x=1" gives "a/pay?x=1&p=...".
                    if (payUrl.contains("?")) {
                        if (payUrl.endsWith("?")) {
                            ret = payUrl + "p=" + p;
                        } else {
                            ret = payUrl + "&p=" + p;
                        }
                    } else {
                        ret = payUrl + "?p=" + p;
                    }
                    ret += "&ts=" + ts;
                    return ret;
                });
    }

    private ZgOrderWorkApi() {
    }
}
