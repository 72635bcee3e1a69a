/*
 * Generic holder of one server reply, filled through its setters, with data typed by the caller;
 * isSuccess is the only check it makes.
 */
package com.zg.common.base.bean.http;

/**
 * 服务端统一的返回结构 {"code": ..., "msg": ..., "data": ...}，code 为 "0" 表示成功
 */
public class FusionBaseResponse<T> {

    public static final String CODE_SUCCESS = "0";

    private String code;
    private String msg;
    private T data;

    public FusionBaseResponse() {
    }

    public boolean isSuccess() {
        // Comparing from the constant's side makes a null code give false instead of throwing.
        return CODE_SUCCESS.equals(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "FusionBaseResponse{code='" + code + "', msg='" + msg + "', data=" + data + "}";
    }
}
