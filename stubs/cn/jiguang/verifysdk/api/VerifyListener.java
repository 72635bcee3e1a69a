/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) VerifyListener:
 * the answer of loginAuth, a result code (6000 token, 6002 cancelled, others failed), the token
 * or message, and the operator.
 */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
