/*
 * Called when the agreement flow is through (agreed, permissions handled).
 */
package com.zg.fusion.agreement.proxy;

public interface IAgreementOnNextStepCallback {

    void onNextStep();
}
