/*
 * Builds POST requests for the SDK's server calls. Each endpoint method wraps its parameter map in
 * a request with common timeout settings. It then sets a URL made of one of three base addresses,
 * chosen by a type code, followed by a query string that names the action. The builder is returned
 * without being executed here. getBaseUrl and getUrlFor are shared by all endpoints and are public
 * for other callers.
 */
package com.zg.sdk.http.api;

import com.zg.common.base.http.api.CommonApi;
import com.zg.common.base.utils.initable.FusionManifestUtil;
import com.zg.fusion.http.base.common.FusionRequestBuilder;
import com.zg.sdk.http.api.request.body.ZgFormUrlEncodeReqBody;

import java.util.Map;

public class ZgApi {

    public static final String BASE_SDK_API_URL = "https://sdkapi.game-sdk.example/";
    public static final String BASE_SDK_LOG_URL = "https://sdklog.game-sdk.example/";
    public static final String BASE_FUSION_API_URL = "https://yisdkapi.game-sdk.example/";

    /**
     * Type codes for getBaseUrl; only these three map to an address.
     */
    private static final int TYPE_SDK_API = 1;
    private static final int TYPE_SDK_LOG = 2;

    private static final int TYPE_FUSION_API = 3;

    public static String getBaseUrl(int type) {
        switch (type) {
            case TYPE_SDK_API:
                return FusionManifestUtil.getInstance().getMetaString("zg_sdk_api_base_url", BASE_SDK_API_URL);
            case TYPE_SDK_LOG:
                return FusionManifestUtil.getInstance().getMetaString("zg_sdk_log_base_url", BASE_SDK_LOG_URL);
            case TYPE_FUSION_API:
                return FusionManifestUtil.getInstance().getMetaString("zg_fusion_api_base_url", BASE_FUSION_API_URL);
        }
        // Any other type yields an empty base, so getUrlFor returns the bare query string; type 0
        // with "?ct=init" gives just "?ct=init".
        return "";
    }

    /**
     * sdk 初始化接口
     */
    public static FusionRequestBuilder init(Map<String, String> bodyMap) {
        // Goes to the SDK API base, so the URL is that base followed by ?ct=init.
        return commonPost(bodyMap).url(getUrlFor(TYPE_SDK_API, "?ct=init"));
    }

    /**
     * 发送注册步骤日志
     */
    public static FusionRequestBuilder sendLoginStepLog(Map<String, String> bodyMap) {
        // This endpoint and the other TYPE_SDK_LOG ones go to the log host, not the main API host.
        return commonPost(bodyMap).url(getUrlFor(TYPE_SDK_LOG, "?ct=log&ac=reg_step_log"));
    }
    /**
     * 发送浮标点击日志
     */
    public static FusionRequestBuilder sendFloatViewLog(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_SDK_LOG, "?ct=log&ac=buoy_log"));
    }
    /**
     * 发送 验证码 接口
     */
    public static FusionRequestBuilder sengCodeWork(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_SDK_API, "?ct=send_code"));
    }
    /**
     * 实名认证接口
     */
    public static FusionRequestBuilder realName(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_SDK_API, "?ct=user&ac=real_name"));
    }

    /**
     * 帐号登录 接口
     */
    public static FusionRequestBuilder login(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_SDK_API, "?ct=user&ac=login"));
    }

    /**
     * 帐号注册 接口
     */
    public static FusionRequestBuilder register(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_SDK_API, "?ct=user&ac=register"));
    }

    /**
     * 手机号 绑定
     */
    public static FusionRequestBuilder bindPhone(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_SDK_API, "?ct=user&ac=bind_phone"));
    }

    /**
     * 充值检查
     */
    public static FusionRequestBuilder chargeCheck(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_SDK_API, "?ct=user&ac=charge_check"));
    }

    /**
     * 充值 结果 检查
     */
    public static FusionRequestBuilder checkOrder(Map<String, String> bodyMap) {
        // Unlike the other endpoints, this one uses the fusion API base and builds its request
        // with CommonApi.commonPost instead of the local form-encoded helper.
        return CommonApi.commonPost(bodyMap).url(getUrlFor(TYPE_FUSION_API, "?ct=order&ac=check_h5"));
    }

    /**
     * 注册和登录的日志上报
     */
    public static FusionRequestBuilder reportLogin(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_SDK_LOG, "?ct=log&ac=sdk_user_reg_log"));
    }

    /**
     * 在线时长上报
     */
    public static FusionRequestBuilder onlineReport(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_SDK_API, "?ct=user&ac=user_online_time"));
    }

    public static String getUrlFor(int type, String subUrl) {
        // This is plain concatenation: each base ends with '/' and each sub-URL starts with '?',
        // so nothing is inserted between them.
        return getBaseUrl(type) + subUrl;
    }

    private static FusionRequestBuilder commonPost(Map<String, String> bodyMap) {
        // All endpoints except checkOrder use this helper, which applies the common timeout
        // settings, the POST method and a form URL-encoded body built from the map.
        return CommonApi.commonTimeout().method("POST", new ZgFormUrlEncodeReqBody(bodyMap));
    }

    private ZgApi() {
    }
}
