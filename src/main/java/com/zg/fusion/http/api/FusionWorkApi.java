/*
 * Wraps each fusion endpoint in an IFusionWorker chain. Most methods start from commonInfoWorker,
 * which merges the shared request parameters into one map. They then flatMap into
 * postRequestWorker to send the matching FusionApi request and map the response string through
 * FusionResponseParse. Methods that use parseRow yield the bare result bean, while those using
 * parse keep the FusionBaseResponse wrapper. The agreement request builds its body from manifest
 * values instead, and the local submit-data and cut-pay workers are handed off to
 * FusionSubmitDataWorkApi and FusionOrderWorkApi.
 */
package com.zg.fusion.http.api;

import android.text.TextUtils;

import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.bean.order.FusionCheckOrderResult;
import com.zg.common.base.bean.submit.FusionSubmitDataInfo;
import com.zg.common.base.http.api.CommonWorkApi;
import com.zg.common.base.http.parse.FusionResponseParse;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.utils.initable.FusionManifestUtil;
import com.zg.common.base.utils.initable.privacy.FusionCommonParamUtil;
import com.zg.common.base.work.FusionWork;
import com.zg.fusion.bean.agreement.FusionAgreementContentBean;
import com.zg.fusion.bean.init.FusionCheckUpdateResultBean;
import com.zg.fusion.bean.init.FusionInitResultBean;
import com.zg.fusion.bean.init.FusionUrlResultBean;
import com.zg.fusion.bean.user.FusionLoginVerifyResult;
import com.zg.fusion.bean.user.FusionPackageLimitResult;
import com.zg.fusion.bean.user.FusionUserBannedStateResult;
import com.zg.fusion.http.api.order.FusionOrderWorkApi;
import com.zg.fusion.http.api.submit.FusionSubmitDataWorkApi;
import com.zg.fusion.http.base.IFusionRequest;
import com.zg.fusion.utils.initable.FusionParamUtil;
import com.zg.fusion.work.base.worker.IFusionWorker;

import java.util.HashMap;
import java.util.Map;

public class FusionWorkApi {

    /**
     * Unlike the other requests, this body contains none of the common parameters. It holds only
     * the three manifest ids and a fixed request_version of "1", and the ids are read when this
     * method is called, not when the worker runs.
     */
    public static IFusionWorker<FusionAgreementContentBean> getGetRemoteAgreementWorker() {
        Map<String, String> data = new HashMap<>();
        String gameId = FusionManifestUtil.getInstance().getAsString("fusion_zg_game_id");
        String childGameId = FusionManifestUtil.getInstance().getAsString("fusion_zg_child_game_id");
        String packageId = FusionManifestUtil.getInstance().getAsString("fusion_zg_package_id");
        data.put("game_id", gameId);
        data.put("pf_game_id", childGameId);
        data.put("package_id", packageId);
        data.put("request_version", "1");
        // parseRow returns a type the caller must cast, so a response that does not fit
        // FusionAgreementContentBean surfaces as a parse or cast failure inside the worker chain.
        return postRequestWorker(FusionApi.checkAgreement(data).build())
                .map(s -> (FusionAgreementContentBean) FusionResponseParse.parseRow(s, FusionAgreementContentBean.class));
    }

    public static IFusionWorker<FusionUrlResultBean> getGetSettingWorker(String channelName, String channelVersion) {
        return commonInfoWorker(channelName, channelVersion)
                .flatMap(params -> postRequestWorker(FusionApi.getSetting(params).build()))
                .map(s -> (FusionUrlResultBean) FusionResponseParse.parseRow(s, FusionUrlResultBean.class));
    }

    public static IFusionWorker<FusionInitResultBean> getFusionInitWorker(String channelName, String channelVersion) {
        return commonInfoWorker(channelName, channelVersion)
                .flatMap(params -> postRequestWorker(FusionApi.init(params).build()))
                .map(s -> (FusionInitResultBean) FusionResponseParse.parseRow(s, FusionInitResultBean.class));
    }


    /**
     * This uses parse rather than parseRow, so the caller receives the whole FusionBaseResponse
     * around the update result.
     */
    public static IFusionWorker<FusionBaseResponse<FusionCheckUpdateResultBean>> getFusionCheckUpdateWorker(String channelName, String channelVersion) {
        return commonInfoWorker(channelName, channelVersion)
                .flatMap(params -> postRequestWorker(FusionApi.checkUpdate(params).build()))
                .map(s -> FusionResponseParse.parse(s, FusionCheckUpdateResultBean.class));
    }

    /**
     * errorlog and extend are passed as extra, which commonInfoWorker merges last. Any common
     * parameter with the same key is therefore overwritten.
     */
    public static IFusionWorker<FusionBaseResponse<Object>> getFusionUploadCrashWorker(String channelName, String channelVersion, String errorLog) {
        Map<String, String> data = new HashMap<>();
        data.put("errorlog", errorLog);
        data.put("extend", "SDK Crash");
        // parse is given null as the data class, so only the response wrapper is of use here.
        return commonInfoWorker(channelName, channelVersion, data)
                .flatMap(params -> postRequestWorker(FusionApi.uploadCrash(params).build()))
                .map(s -> FusionResponseParse.parse(s, null));
    }

    /**
     * The caller's tfLog map is merged last, and it may be null, in which case only the common
     * parameters are sent.
     */
    public static IFusionWorker<FusionBaseResponse<Object>> getUploadTfLogWorker(String channelName, String channelVersion, Map<String, String> tfLog) {
        return commonInfoWorker(channelName, channelVersion, tfLog)
                .flatMap(params -> postRequestWorker(FusionApi.uploadTfLog(params).build()))
                .map(s -> FusionResponseParse.parse(s, null));
    }


    public static IFusionWorker<FusionBaseResponse<FusionLoginVerifyResult>> getFusionLoginVerifyWork(String channelName,
                                                                                                      String channelVersion,
                                                                                                      Map<String, String> channelLoginInfo) {
        return commonInfoWorker(channelName, channelVersion)
                .flatMap(params -> {
                    // The channel login map is serialised to JSON under "data" after the common
                    // parameters are assembled, so it replaces any common "data" entry in the map.
                    params.put("data", FusionGsonUtil.toJson(channelLoginInfo));
                    return postRequestWorker(FusionApi.loginVerify(params).build());
                })
                .map(s -> FusionResponseParse.parse(s, FusionLoginVerifyResult.class));
    }


    public static IFusionWorker<FusionUserBannedStateResult> getCheckUserBannedWorker(String channelName, String channelVersion, String userId) {
        return commonInfoWorker(channelName, channelVersion)
                .flatMap(params -> {
                    // user_id is added after the common parameters are merged, so it overrides a
                    // common user_id if one exists.
                    params.put("user_id", userId);
                    return postRequestWorker(FusionApi.checkUserBanned(params).build());
                })
                .map(s -> (FusionUserBannedStateResult) FusionResponseParse.parseRow(s, FusionUserBannedStateResult.class));
    }


    public static IFusionWorker<FusionPackageLimitResult> getCheckPackageLimitWorker(String channelName, String channelVersion, Map<String, String> data) {
        return commonInfoWorker(channelName, channelVersion, data)
                .flatMap(params -> postRequestWorker(FusionApi.checkPackageLimit(params).build()))
                .map(s -> (FusionPackageLimitResult) FusionResponseParse.parseRow(s, FusionPackageLimitResult.class));
    }


    public static IFusionWorker<Map<String, String>> getGetSubmitDataFromLocalWorker(final String fileName) {
        return FusionSubmitDataWorkApi.getGetSubmitDataFromLocalWorker(fileName);
    }


    public static IFusionWorker<String> getSaveSubmitData2LocalWorker(FusionSubmitDataInfo submitDataInfo, String userId) {
        return FusionSubmitDataWorkApi.getSaveSubmitData2LocalWorker(submitDataInfo, userId);
    }


    public static IFusionWorker<FusionBaseResponse<Object>> getSubmitDataWorker(Map<String, String> submitData, String channelName,
                                                                                String channelVersion, final String ac) {
        // ac selects the role sub-action appended as "?ct=role&ac=" in FusionApi.submitData.
        return commonInfoWorker(channelName, channelVersion, submitData)
                .flatMap(params -> postRequestWorker(FusionApi.submitData(params, ac).build()))
                .map(s -> FusionResponseParse.parse(s, Object.class));
    }


    public static IFusionWorker<FusionBaseResponse<CommonMakeOrderResult>> getMakeOrderWorker(String channelName,
                                                                                                      String channelVersion,
                                                                                                      Map<String, String> data) {
        return commonInfoWorker(channelName, channelVersion, data)
                .flatMap(params -> postRequestWorker(FusionApi.makeOrder(params).build()))
                .map(s -> FusionResponseParse.parse(s, CommonMakeOrderResult.class));
    }


    public static IFusionWorker<String> getGetCutPayUrlWorker(final String channelName,
                                                              final String channelVersion,
                                                              final CommonPayParamInfo payParamInfo,
                                                              final CommonMakeOrderResult makeOrderResult,
                                                              final String userId,
                                                              final String notifyUrl) {
        return FusionOrderWorkApi.getGetCutPayUrlWorker(channelName, channelVersion, payParamInfo, makeOrderResult, userId, notifyUrl);
    }


    public static IFusionWorker<FusionBaseResponse<FusionCheckOrderResult>> getCheckOrderStateWorker(final String channelName,
                                                                                                     final String channelVersion,
                                                                                                     Map<String, String> data) {
        // This posts to checkOrderNew (the order_new path), not checkOrder, and keeps the response
        // wrapper.
        return commonInfoWorker(channelName, channelVersion, data)
                .flatMap(params -> postRequestWorker(FusionApi.checkOrderNew(params).build()))
                .map(s -> FusionResponseParse.parse(s, FusionCheckOrderResult.class));
    }







    /**
     * The returned worker emits the raw response body as a String, which each chain above then
     * parses.
     */
    public static IFusionWorker<String> postRequestWorker(final IFusionRequest request) {
        return CommonWorkApi.postRequestWorker(request);
    }

    /**
     * 获取请求公共信息
     */
    public static IFusionWorker<Map<String, String>> commonInfoWorker() {
        // This call sends no channel fields and no extra parameters, only the merged common and
        // global info.
        return commonInfoWorker(null, null, null);
    }

    /**
     * 获取请求公共信息
     *
     * @param channelName 渠道 id
     * @param channelVersion 渠道 version
     */
    public static IFusionWorker<Map<String, String>> commonInfoWorker(final String channelName, final String channelVersion) {
        return commonInfoWorker(channelName, channelVersion, null);
    }

    /**
     * 获取请求公共信息
     *
     * @param channelName 渠道 id
     * @param channelVersion 渠道 version
     * @param extra 其他
     */
    public static IFusionWorker<Map<String, String>> commonInfoWorker(final String channelName, final String channelVersion, final Map<String, String> extra) {
        // Later sources overwrite earlier ones: the base common info, then FusionParamUtil's
        // global info, then channel, platform_version and finally extra. For example, if the
        // global info has channel "a", channelName is "b" and extra has channel "c", the request
        // sends channel "c" while channel_id stays "b".
        return FusionWork.create(workDispatcher -> {
            try {
                Map<String, String> params = FusionCommonParamUtil.getInstance().getCommonInfo();
                // A null result from getCommonInfo is replaced with an empty map, so the later put
                // calls always have a map to write into.
                if (params == null) {
                    params = new HashMap<>();
                }
                Map<String, String> globalParam = FusionParamUtil.getInstance().getCommonInfo();
                if (globalParam != null && !globalParam.isEmpty()) {
                    params.putAll(globalParam);
                }
                // TextUtils.isEmpty treats null and "" alike, so either one leaves any channel
                // keys from the earlier sources untouched. Otherwise both keys receive the same
                // value.
                if (!TextUtils.isEmpty(channelName)) {
                    params.put("channel", channelName);
                    params.put("channel_id", channelName);
                }
                if (!TextUtils.isEmpty(channelVersion)) {
                    params.put("platform_version", channelVersion);
                }
                if (extra != null) {
                    params.putAll(extra);
                }
                // The worker emits exactly one map and then finishes. Any Throwable thrown while
                // building it is routed to error, so callers see the failure through the worker
                // chain instead.
                workDispatcher.dispatch(params);
                workDispatcher.finish();
            } catch (Throwable t) {
                workDispatcher.error(t);
            }
        });
    }

    private FusionWorkApi() {
        // Throwing here, rather than just keeping the constructor private, also blocks
        // instantiation through reflection.
        throw new UnsupportedOperationException("you should not create object about this");
    }

}
