/*
 * Gets the agreement content and keeps whether it was accepted.
 */
package com.zg.fusion.agreement.proxy;

import com.zg.fusion.bean.agreement.FusionAgreementContentBean;

public interface IAgreementStatusCheckProxy {

    void checkAgreementStatus(IAgreementStatusCallback callback);

    void onAgreementAgree(FusionAgreementContentBean contentBean);

    void onDestroy();
}
