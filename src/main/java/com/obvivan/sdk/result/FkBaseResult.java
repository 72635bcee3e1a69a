/*
 * Holds a result code and its message. Both are set once in the constructor and only read
 * afterwards.
 */
package com.obvivan.sdk.result;

/**
 * 平台内部回调的结果：code 0 为成功，其余为失败，msg 为说明。
 */
public class FkBaseResult {
    private int code;
    private String msg;

    public FkBaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
