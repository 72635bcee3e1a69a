/*
 * Payment error constants, grouped by code prefix: 100xxx general, 200xxx parameters, 300xxx
 * charge check and limits. Two checkers each return the first matching error or null.
 * checkPayParamInfoError validates caller input locally. parseChargeCheckResult checks only the
 * response and whether its data is present; it does not read the three limit configs inside it.
 * Neither method returns the real-name, amount or under-age limit constants.
 */
package com.zg.sdk.error.pay;

import android.text.TextUtils;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.sdk.bean.pay.ZgChargeCheckResultInfo;

/**
 * 支付错误列表
 */
public class ZgPayErrorList {

    public static final ErrorBean ERROR_UN_KNOWN = new ErrorBean("ZG_PAY_100001", "支付失败, 未知错误");
    public static final ErrorBean ERROR_PAY_ALREADY_IN_PROGRESS = new ErrorBean("ZG_PAY_100002", "支付正在进行中, 请勿重复支付");
    public static final ErrorBean ERROR_PAY_CANCEL = new ErrorBean("ZG_PAY_100003", "支付已取消");
    public static final ErrorBean ERROR_PAY_CHECK_ORDER_RETURN_NULL_DATA = new ErrorBean("ZG_PAY_100004", "查询订单失败, 服务端返回数据为空");

    // ====================================== 支付参数 ========================================
    public static final ErrorBean ERROR_PAY_PARAMS_NULL = new ErrorBean("ZG_PAY_200001", "支付参数为空");
    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_USER_ID = new ErrorBean("ZG_PAY_200002", "支付参数错误: 用户未登录");
    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_SERVER_ID = new ErrorBean("ZG_PAY_200003", "支付参数错误: 区服id为空");
    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_SERVER_NAME = new ErrorBean("ZG_PAY_200004", "支付参数错误: 区服名为空");
    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_ROLE_ID = new ErrorBean("ZG_PAY_200005", "支付参数错误: 角色id为空");
    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_ROLE_NAME = new ErrorBean("ZG_PAY_200006", "支付参数错误: 角色名为空");

    // ====================================== 充值检查与限制 ========================================
    public static final ErrorBean ERROR_CHARGE_CHECK_RESPONSE_NULL = new ErrorBean("ZG_PAY_300001", "充值检查失败, 服务端无返回");
    public static final ErrorBean ERROR_CHARGE_CHECK_DATA_NULL = new ErrorBean("ZG_PAY_300002", "充值检查失败, 服务端返回数据为空");
    public static final ErrorBean ERROR_CHARGE_REAL_NAME_LIMIT = new ErrorBean("ZG_PAY_300003", "根据国家规定, 请先完成实名认证再充值");
    public static final ErrorBean ERROR_CHARGE_AMOUNT_LIMIT = new ErrorBean("ZG_PAY_300004", "超出单笔充值限额");
    public static final ErrorBean ERROR_CHARGE_UNDER_AGE_LIMIT = new ErrorBean("ZG_PAY_300005", "根据国家规定, 您当前无法充值");

    /**
     * 按顺序检查支付参数, 返回第一个错误, 全部通过时返回 null
     */
    public static ErrorBean checkPayParamInfoError(CommonPayParamInfo info, String userId) {
        if (info == null) {
            return ERROR_PAY_PARAMS_NULL;
        }
        // userId is a separate argument rather than a field of info, and it is checked right after
        // the null check. A logged-out caller therefore gets the user-id error even when other
        // fields are empty too.
        if (TextUtils.isEmpty(userId)) {
            return ERROR_PARAMS_ERROR_EMPTY_USER_ID;
        }
        // TextUtils.isEmpty treats null and "" alike. Only the first failing check is reported:
        // serverId "" with roleId null returns ERROR_PARAMS_ERROR_EMPTY_SERVER_ID.
        if (TextUtils.isEmpty(info.getServerId())) {
            return ERROR_PARAMS_ERROR_EMPTY_SERVER_ID;
        }
        if (TextUtils.isEmpty(info.getServerName())) {
            return ERROR_PARAMS_ERROR_EMPTY_SERVER_NAME;
        }
        if (TextUtils.isEmpty(info.getRoleId())) {
            return ERROR_PARAMS_ERROR_EMPTY_ROLE_ID;
        }
        if (TextUtils.isEmpty(info.getRoleName())) {
            return ERROR_PARAMS_ERROR_EMPTY_ROLE_NAME;
        }
        return null;
    }

    /**
     * 解析充值检查结果, 服务端拒绝时返回服务端的错误码和提示
     */
    public static ErrorBean parseChargeCheckResult(FusionBaseResponse<ZgChargeCheckResultInfo> response) {
        if (response == null) {
            return ERROR_CHARGE_CHECK_RESPONSE_NULL;
        }
        // A server rejection comes back as a new ErrorBean with the server's code and msg, not as
        // a ZG_PAY constant, so callers cannot identify it by reference.
        if (!response.isSuccess()) {
            return new ErrorBean(response.getCode(), response.getMsg());
        }
        // A successful response with null data counts as a failure. Non-null data may still hold
        // null nested configs.
        if (response.getData() == null) {
            return ERROR_CHARGE_CHECK_DATA_NULL;
        }
        return null;
    }

    private ZgPayErrorList() {
    }
}
