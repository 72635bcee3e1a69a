/*
 * Builds a worker that turns the common request parameters into a payment-page URL. It adds order
 * and role fields to the common map, serializes the map to JSON, and encrypts it with a
 * 16-character key derived from the current time in seconds. It then appends the ciphertext as p
 * and that same seconds value as ts to the configured wap index URL.
 */
package com.zg.fusion.http.api.order;

import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.utils.initable.FusionManifestUtil;
import com.zg.fusion.http.api.FusionWorkApi;
import com.zg.fusion.http.util.encode.Encryption;
import com.zg.fusion.http.util.encode.MD5Provider;
import com.zg.fusion.init.FusionUrlsManager;
import com.zg.fusion.work.base.worker.IFusionWorker;

/**
 * 下单相关的请求<br>
 */
public class FusionOrderWorkApi {

    private FusionOrderWorkApi() {
    }

    /**
     * 获取支付页面的url<br>
     * 参数基于公共参数集合，加密后拼接到url上
     *
     * @return worker
     */
    public static IFusionWorker<String> getGetCutPayUrlWorker(final String channelName,
                                                              final String channelVersion,
                                                              final CommonPayParamInfo payParamInfo,
                                                              final CommonMakeOrderResult makeOrderResult,
                                                              final String userId,
                                                              final String gmNotifyUrl) {
        // The common parameter map supplied by commonInfoWorker is filled in place, so the keys
        // below overwrite any common entry with the same name.
        return FusionWorkApi.commonInfoWorker(channelName, channelVersion)
                .map(paramMap -> {
                    paramMap.put("uid", userId);
                    paramMap.put("server_id", payParamInfo.getServerId());
                    paramMap.put("server_name", payParamInfo.getServerName());
                    paramMap.put("role_id", payParamInfo.getRoleId());
                    paramMap.put("user_name", payParamInfo.getRoleName());
                    paramMap.put("fee", String.valueOf(payParamInfo.getTotalPrice()));
                    // callback_info carries the order id returned by the make-order step, while
                    // cpOrderId carries the order id from the game's pay parameters.
                    paramMap.put("callback_info", makeOrderResult.getOrderId());
                    paramMap.put("cpOrderId", payParamInfo.getOrderId());
                    // This timestamp is in milliseconds and travels inside the encrypted JSON; the
                    // ts appended to the URL is a separate seconds value.
                    paramMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    paramMap.put("sdk", "android");
                    // device and app_name reuse values already present in the common map under
                    // deviceId and package_name.
                    paramMap.put("device", paramMap.get("deviceId"));
                    paramMap.put("app_name", paramMap.get("package_name"));
                    paramMap.put("notify_url", gmNotifyUrl);
                    paramMap.put("game_id", FusionManifestUtil.getInstance().getAsString("fusion_zg_child_game_id"));
                    paramMap.put("is_majia", "0");

                    String paramJson = FusionGsonUtil.toJson(paramMap);

                    // The key is seeded from whole seconds, and the same string is sent as ts so
                    // both ends use one value.
                    String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                    String md5 = MD5Provider.md5string(timestamp);
                    //获取到的md5*8个长度
                    md5 += md5;
                    md5 += md5;
                    md5 += md5;
                    int md5Length = md5.length();
                    //最终拿出来16个长度的md5
                    String md5Last16 = "";
                    // Takes every fifth character until 16 are collected; with a 256-character
                    // string that picks indices 0, 5, 10 and so on up to 75, so the break is what
                    // ends the loop.
                    for (int i = 0; i <= md5Length - 1; i += 5) {
                        if (md5Last16.length() < 16) {
                            md5Last16 += md5.charAt(i);
                        } else {
                            break;
                        }
                    }

                    String p = Encryption.encrypt(paramJson, md5Last16);

                    return FusionUrlsManager.getInstance().getUrl(5, "wap", "index")
                            + "&p=" + p
                            + "&ts=" + timestamp;
                });
    }
}
