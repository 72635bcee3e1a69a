/*
 * Answer of IAgreementStatusCheckProxy: whether this agreement was accepted, and its content
 * (null when none could be had).
 */
package com.zg.fusion.agreement.proxy;

import com.zg.fusion.bean.agreement.FusionAgreementContentBean;

public interface IAgreementStatusCallback {

    void onCheckAgreementStatusResult(boolean isAgreed, FusionAgreementContentBean contentBean);
}
