/*
 * Builds one POST request builder per fusion server endpoint. Each public method starts from
 * CommonApi.commonPost with the caller's body map and sets its URL to a base URL plus a fixed
 * ct/ac query string. The base URL is read from the manifest meta key zg_fusion_base_url and falls
 * back to BASE_URL_FUSION. Nothing is built or sent here; FusionWorkApi calls build() on these
 * builders and posts the result.
 */
package com.zg.fusion.http.api;

import com.zg.common.base.http.api.CommonApi;
import com.zg.common.base.utils.initable.FusionManifestUtil;
import com.zg.fusion.http.base.common.FusionRequestBuilder;

import java.util.Map;

public class FusionApi {

    /**
     * This is the fallback used when the manifest has no zg_fusion_base_url. The query strings are
     * appended directly after it, so any base must already end with its path separator.
     */
    public static final String BASE_URL_FUSION = "http://fusion-api.example/";

    /**
     * This is the only type getBaseUrlFor recognises; every endpoint passes it.
     */
    private static final int TYPE_FUSION = 1;

    public static FusionRequestBuilder checkAgreement(Map<String, String> bodyMap) {
        // Only this endpoint sets timeouts in this class, 3000 for both the connection and the
        // read, in whatever unit FusionRequestBuilder uses. The other endpoints keep the builder's
        // defaults.
        return commonPost(bodyMap).timeout(3000).readTimeout(3000).url(getUrlFor(TYPE_FUSION, "?ct=agreement&ac=get_agreement"));
    }

    public static FusionRequestBuilder getSetting(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=api_url&ac=get_setting"));
    }

    public static FusionRequestBuilder init(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=init"));
    }

    public static FusionRequestBuilder checkUpdate(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=spread&ac=index"));
    }

    public static FusionRequestBuilder uploadCrash(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=monitor&ac=error"));
    }

    public static FusionRequestBuilder uploadTfLog(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=tf_log&ac=loading_tf_log"));
    }

    public static FusionRequestBuilder loginVerify(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=user&ac=login"));
    }

    public static FusionRequestBuilder checkUserBanned(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=user&ac=forbids"));
    }

    public static FusionRequestBuilder checkPackageLimit(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=init&ac=restrict_package"));
    }

    public static FusionRequestBuilder submitData(Map<String, String> bodyMap, String ac) {
        // The ac value is concatenated into the query string without escaping, so the caller must
        // pass a ready-made action name.
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=role&ac=" + ac));
    }

    public static FusionRequestBuilder makeOrder(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=pay&ac=make_order"));
    }

    public static FusionRequestBuilder checkOrder(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=order&ac=check_h5"));
    }

    public static FusionRequestBuilder checkOrderNew(Map<String, String> bodyMap) {
        return commonPost(bodyMap).url(getUrlFor(TYPE_FUSION, "?ct=order_new&ac=check_h5"));
    }

    /**
     * This is plain concatenation. For example, the base plus "?ct=init" gives the base followed
     * directly by "?ct=init".
     */
    private static String getUrlFor(int type, String sub) {
        return getBaseUrlFor(type) + sub;
    }

    private static FusionRequestBuilder commonPost(Map<String, String> bodyMap) {
        return CommonApi.commonPost(bodyMap);
    }


    private FusionApi() {
        //no instance
    }

    /**
     * Any type other than TYPE_FUSION returns "", which leaves the URL as just the query string.
     */
    private static String getBaseUrlFor(int type) {
        switch (type) {
            case TYPE_FUSION:
                return FusionManifestUtil.getInstance().getMetaString("zg_fusion_base_url", BASE_URL_FUSION);
        }
        return "";
    }

}
