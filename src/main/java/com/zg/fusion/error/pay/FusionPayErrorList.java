/*
 * Fixed ErrorBean constants for pay failures, grouped with codes PAY_1xxxx for the pay flow,
 * PAY_2xxxx for parameters and PAY_3xxxx for ordering. A parser turns a make-order response into
 * one of them, or into null on success.
 */
package com.zg.fusion.error.pay;

import android.text.TextUtils;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.bean.order.CommonMakeOrderResult;

/**
 * 支付错误列表
 */
public class FusionPayErrorList {

    // ====================================== 支付流程 ========================================
    public static final ErrorBean ERROR_PAY_ALREADY_IN_PROGRESS = new ErrorBean("PAY_10001",
            "当前正在支付, 请勿重复调用");

    public static final ErrorBean ERROR_PAY_UNKNOWN = new ErrorBean("PAY_10002",
            "支付失败 : 未知错误");

    public static final ErrorBean ERROR_PAY_CANCEL = new ErrorBean("PAY_10003",
            "支付取消");

    // ====================================== 支付参数 ========================================
    public static final ErrorBean ERROR_PAY_PARAMS_NULL = new ErrorBean("PAY_20001",
            "支付参数为空");

    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_CALLBACK_URL = new ErrorBean("PAY_20002",
            "支付参数错误 : 回调地址为空");

    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_USER_ID = new ErrorBean("PAY_20003",
            "支付参数错误 : 用户id为空, 请先登录");

    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_SERVER_ID = new ErrorBean("PAY_20004",
            "支付参数错误 : 区服id为空");

    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_SERVER_NAME = new ErrorBean("PAY_20005",
            "支付参数错误 : 区服名称为空");

    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_ROLE_ID = new ErrorBean("PAY_20006",
            "支付参数错误 : 角色id为空");

    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_ROLE_NAME = new ErrorBean("PAY_20007",
            "支付参数错误 : 角色名称为空");

    // ====================================== 下单 / 查单 ========================================
    public static final ErrorBean ERROR_MAKE_ORDER_RETURN_NULL = new ErrorBean("PAY_30001",
            "下单失败 : 返回数据为空");

    public static final ErrorBean ERROR_MAKE_ORDER_EMPTY_ORDER_ID = new ErrorBean("PAY_30002",
            "下单失败 : 订单号为空");

    public static final ErrorBean ERROR_PAY_CHECK_ORDER_RETURN_NULL_DATA = new ErrorBean("PAY_30003",
            "查询订单失败 : 返回数据为空");

    /**
     * 解析下单结果, 下单成功时返回null
     */
    public static ErrorBean parseMakeOrderResultInfo(FusionBaseResponse<CommonMakeOrderResult> response) {
        // The checks run in order: no response, a failure reported by the server, no data, then no
        // order id. The first check that fails decides the error.
        if (response == null) {
            return ERROR_MAKE_ORDER_RETURN_NULL;
        }
        if (!response.isSuccess()) {
            // A failed response keeps the server's own code and message instead of a fixed
            // constant, so callers see exactly what the server reported.
            return new ErrorBean(response.getCode(), response.getMsg());
        }
        CommonMakeOrderResult result = response.getData();
        // A successful response that carries no data is reported the same way as a missing
        // response.
        if (result == null) {
            return ERROR_MAKE_ORDER_RETURN_NULL;
        }
        if (TextUtils.isEmpty(result.getOrderId())) {
            return ERROR_MAKE_ORDER_EMPTY_ORDER_ID;
        }
        // null means success, so callers must test for null before reading the order id from the
        // response.
        return null;
    }
}
