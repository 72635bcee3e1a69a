/*
 * Payment error constants plus two factories for order-query failures. One factory keeps the
 * server's code and message. The other reuses the generic pay-failed code and appends the
 * unexpected state to its message.
 */
package com.zg.common.base.error.pay;

import com.zg.common.base.bean.exception.ErrorBean;

/**
 * 通用的支付错误列表
 */
public class CommonPayErrorList {

    /**
     * 100表示此次错误发生在支付页面
     * 001表示第一个错误信息(以此类推)
     */
    public static final ErrorBean ERROR_PAY_UNKNOWN = new ErrorBean("COMMON_PAY_100001", "支付失败, 未知错误");
    public static final ErrorBean ERROR_PARAMS_ERROR_EMPTY_PAY_URL = new ErrorBean("COMMON_PAY_100002", "支付参数错误: 支付地址为空");
    public static final ErrorBean ERROR_PAY_WEIXIN_NOT_INSTALLED = new ErrorBean("COMMON_PAY_100003", "未安装微信, 请选择其他支付方式");
    public static final ErrorBean ERROR_PAY_ZHIFUBAO_NOT_INSTALLED = new ErrorBean("COMMON_PAY_100004", "未安装支付宝, 请选择其他支付方式");
    public static final ErrorBean ERROR_PAY_TYPE_NOT_SUPPORT = new ErrorBean("COMMON_PAY_100005", "不支持该支付方式");

    /**
     * 200表示此次错误发生在查询订单
     */
    public static final ErrorBean ERROR_CHECK_ORDER_PAY_FAILED = new ErrorBean("COMMON_PAY_200001", "支付失败");

    /**
     * 查询订单的请求失败：带上服务端的 code 和 msg
     */
    public static ErrorBean parseCheckOrderError(String code, String msg) {
        // Falls back only when both values are null. If just one is null, the new bean carries
        // that null field.
        if (code == null && msg == null) {
            return ERROR_PAY_UNKNOWN;
        }
        return new ErrorBean(code, msg);
    }

    /**
     * 查询到的订单既未支付成功也不是等待通知（见 FusionCheckOrderResult）
     */
    public static ErrorBean parseCheckOrderState(int state) {
        // For example, state 2 gives code COMMON_PAY_200001 and message 支付失败(2). A new bean is
        // built on each call, so the shared constant is not modified.
        return new ErrorBean(ERROR_CHECK_ORDER_PAY_FAILED.getCode(),
                ERROR_CHECK_ORDER_PAY_FAILED.getMsg() + "(" + state + ")");
    }

    private CommonPayErrorList() {
    }
}
