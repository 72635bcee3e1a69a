/*
 * Builds workers for the SDK's requests. Most calls go through post. commonInfoWorker emits the
 * common device and app map with game_id added, and flatMap merges the call's own parameters into
 * it. The ZgApi factory then receives that map and returns a request builder, which is posted
 * through CommonWorkApi. Finally, map parses the response string into a FusionBaseResponse of the
 * requested data class. Init skips the common-info step and posts the caller's map. Download and
 * pay-URL calls delegate to CommonWorkApi and ZgOrderWorkApi.
 */
package com.zg.sdk.http.api;

import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.http.api.CommonWorkApi;
import com.zg.common.base.http.api.MapToResponseStringFunction;
import com.zg.common.base.http.parse.FusionResponseParse;
import com.zg.common.base.utils.initable.FusionManifestUtil;
import com.zg.common.base.utils.initable.privacy.FusionCommonParamUtil;
import com.zg.common.base.work.FusionWork;
import com.zg.fusion.http.base.common.FusionRequestBuilder;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.bean.pay.ZgChargeCheckResultInfo;
import com.zg.sdk.bean.user.ZgRealNameResultInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.bean.user.login.ZgSendCodeResultInfo;
import com.zg.sdk.http.api.order.ZgOrderWorkApi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 接口的 Worker: 公共参数 + 业务参数, 用 ZgApi 的请求发出, 再解析成响应对象
 */
public class ZgWorkApi {

    /**
     * 登录/注册的方式
     */
    private static final String TYPE_ACCOUNT = "1";
    /**
     * The same values go into login_type for login and into reg_type for register.
     */
    private static final String TYPE_PHONE = "2";
    private static final String TYPE_QUICK = "3";

    /**
     * Lets each call pass a ZgApi method reference such as ZgApi::login; post hands it the fully
     * merged parameter map.
     */
    private interface IRequestFactory {
        FusionRequestBuilder create(Map<String, String> params);
    }

    /**
     * 请求公共参数: 设备和应用信息, 加上 game_id (manifest 的 fusion_zg_child_game_id)
     */
    public static IFusionWorker<Map<String, String>> commonInfoWorker() {
        return FusionWork.create(dispatcher -> {
            Map<String, String> params = FusionCommonParamUtil.getInstance().getCommonInfo();
            // A null common map is replaced by an empty one, so game_id and the call's parameters
            // can still be added.
            if (params == null) {
                params = new HashMap<>();
            }
            // game_id is put after the common info is read, so it overwrites any game_id key the
            // common map already holds.
            params.put("game_id", FusionManifestUtil.getInstance().getAsString("fusion_zg_child_game_id"));
            // The worker emits exactly one map and then finishes.
            dispatcher.dispatch(params);
            dispatcher.finish();
        });
    }

    /**
     * The common map is changed in place by putAll, so a key present in both maps ends up with the
     * extra value. The cast fixes the lambda's function type for flatMap. The second map step
     * parses the returned string with FusionResponseParse into the given data class.
     */
    private static <T> IFusionWorker<FusionBaseResponse<T>> post(Map<String, String> extra, IRequestFactory factory, Class<T> dataClass) {
        return commonInfoWorker()
                .flatMap((MapToResponseStringFunction) params -> {
                    params.putAll(extra);
                    return CommonWorkApi.postRequestWorker(factory.create(params).build());
                })
                .map(s -> FusionResponseParse.parse(s, dataClass));
    }

    /**
     * Pairs consecutive arguments as key and value. With an odd count the last key is dropped:
     * ("a","1","b") gives {a=1}. A repeated key keeps its last value, and null values are stored
     * as given.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    //region 初始化

    public static IFusionWorker<FusionBaseResponse<ZgInitConfigInfo>> getInitWorker(Map<String, String> commonParams) {
        // Unlike post, this uses the caller's map as is and adds neither common info nor game_id.
        return CommonWorkApi.postRequestWorker(ZgApi.init(commonParams).build())
                .map(s -> FusionResponseParse.parse(s, ZgInitConfigInfo.class));
    }

    /**
     * 下载文件到 dest, 成功时发出 dest
     */
    public static IFusionWorker<File> getDownloadWorker(String url, File dest) {
        return CommonWorkApi.downloadWorker(url, dest);
    }

    //endregion

    //region 日志与在线时长

    public static IFusionWorker<FusionBaseResponse<Object>> getSendFloatViewLogWork(String log, String uid) {
        return post(params("log", log, "uid", uid), ZgApi::sendFloatViewLog, Object.class);
    }

    public static IFusionWorker<FusionBaseResponse<Object>> getUserOnlineReportWorker(String userId, long onlineTime) {
        // Numbers go over as strings through String.valueOf, so an onlineTime of 120 is sent as
        // "120".
        return post(params("uid", userId, "online_time", String.valueOf(onlineTime)), ZgApi::onlineReport, Object.class);
    }

    public static IFusionWorker<FusionBaseResponse<Object>> getReportLoginWorker(String userId, int type) {
        return post(params("uid", userId, "type", String.valueOf(type)), ZgApi::reportLogin, Object.class);
    }

    //endregion

    //region 支付

    public static IFusionWorker<FusionBaseResponse<ZgChargeCheckResultInfo>> getChargeCheckWorker(String userId, String amount) {
        // amount is passed through as the caller's string, without parsing or formatting.
        return post(params("uid", userId, "amount", amount), ZgApi::chargeCheck, ZgChargeCheckResultInfo.class);
    }

    public static IFusionWorker<String> getCreatePayUrlWorker(CommonPayParamInfo cpPayInfo, CommonMakeOrderResult orderInfo,
                                                              String userId, String basePayUrl, String notifyUrl) {
        return ZgOrderWorkApi.getCreatePayUrlWorker(cpPayInfo, orderInfo, userId, basePayUrl, notifyUrl);
    }

    //endregion

    //region 用户

    /**
     * @param type 1 登录, 2 注册, 3 绑定手机
     */
    public static IFusionWorker<FusionBaseResponse<ZgSendCodeResultInfo>> getSendCodeWork(String phone, int type) {
        return post(params("phone", phone, "type", String.valueOf(type)), ZgApi::sengCodeWork, ZgSendCodeResultInfo.class);
    }

    /**
     * @param type 0 个人中心, 1 注册后, 2 登录后
     */
    public static IFusionWorker<FusionBaseResponse<ZgRealNameResultInfo>> getRealNameWorker(int type, String name, String idNo,
                                                                                            String userId, String ext) {
        // null arguments become null map values; how they are sent is up to the request builder.
        return post(params("type", String.valueOf(type), "real_name", name, "id_card", idNo, "uid", userId, "ext", ext),
                ZgApi::realName, ZgRealNameResultInfo.class);
    }

    public static IFusionWorker<FusionBaseResponse<ZgUserInfo>> getAccountLoginWorker(String account, String password) {
        // All three logins post to ZgApi::login and differ only in login_type and which credential
        // keys they send.
        return post(params("login_type", TYPE_ACCOUNT, "uname", account, "password", password), ZgApi::login, ZgUserInfo.class);
    }

    public static IFusionWorker<FusionBaseResponse<ZgUserInfo>> getPhoneLoginWorker(String phone, String code, String codeSign, String timeout) {
        // codeSign and timeout are the strings from ZgSendCodeResultInfo, passed back unchanged.
        return post(params("login_type", TYPE_PHONE, "phone", phone, "code", code, "code_sign", codeSign, "timeout", timeout),
                ZgApi::login, ZgUserInfo.class);
    }

    /**
     * 一键登录: 认证服务的 token 和运营商
     */
    public static IFusionWorker<FusionBaseResponse<ZgUserInfo>> getQuickLoginWorker(String token, String operator) {
        return post(params("login_type", TYPE_QUICK, "token", token, "operator", operator), ZgApi::login, ZgUserInfo.class);
    }

    public static IFusionWorker<FusionBaseResponse<ZgUserInfo>> getAccountRegisterWorker(String account, String password) {
        // The register variants mirror login but send reg_type and post to ZgApi::register. The
        // real-name variants add real_name and id_card.
        return post(params("reg_type", TYPE_ACCOUNT, "uname", account, "password", password), ZgApi::register, ZgUserInfo.class);
    }

    public static IFusionWorker<FusionBaseResponse<ZgUserInfo>> getAccountRealNameRegisterWorker(String account, String password,
                                                                                                 String name, String idNo) {
        return post(params("reg_type", TYPE_ACCOUNT, "uname", account, "password", password, "real_name", name, "id_card", idNo),
                ZgApi::register, ZgUserInfo.class);
    }

    public static IFusionWorker<FusionBaseResponse<ZgUserInfo>> getPhoneRegisterWorker(String phone, String code, String codeSign, String timeout) {
        return post(params("reg_type", TYPE_PHONE, "phone", phone, "code", code, "code_sign", codeSign, "timeout", timeout),
                ZgApi::register, ZgUserInfo.class);
    }

    public static IFusionWorker<FusionBaseResponse<ZgUserInfo>> getPhoneRealNameRegisterWorker(String phone, String code, String codeSign,
                                                                                               String timeout, String name, String idNo) {
        return post(params("reg_type", TYPE_PHONE, "phone", phone, "code", code, "code_sign", codeSign, "timeout", timeout,
                "real_name", name, "id_card", idNo), ZgApi::register, ZgUserInfo.class);
    }

    /**
     * 快速注册: 生成的账号和密码
     */
    public static IFusionWorker<FusionBaseResponse<ZgUserInfo>> getQuickRegisterWorker(String account, String password) {
        // Quick register sends TYPE_QUICK with uname and password, while quick login uses the same
        // type with token and operator.
        return post(params("reg_type", TYPE_QUICK, "uname", account, "password", password), ZgApi::register, ZgUserInfo.class);
    }

    public static IFusionWorker<FusionBaseResponse<Object>> bindPhone(String userId, String phone, String code, String codeSign, String timeout) {
        // Parsed with Object.class. Its result fits ZgUserErrorList.parseBindPhoneResult, which
        // never requires data.
        return post(params("uid", userId, "phone", phone, "code", code, "code_sign", codeSign, "timeout", timeout),
                ZgApi::bindPhone, Object.class);
    }

    //endregion

    private ZgWorkApi() {
    }
}
