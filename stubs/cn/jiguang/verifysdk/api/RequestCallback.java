/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) RequestCallback:
 * the answer of an SDK request such as init, a result code and a result.
 */
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
