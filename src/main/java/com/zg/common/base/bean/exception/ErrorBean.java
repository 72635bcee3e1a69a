/*
 * Immutable pair of an error code and its message, both strings fixed at construction; toString
 * quotes both for logging.
 */
package com.zg.common.base.bean.exception;

/**
 * 错误码与提示
 */
public class ErrorBean {

    private final String code;
    private final String msg;

    public ErrorBean(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ErrorBean{code='" + code + "', msg='" + msg + "'}";
    }
}
