/*
 * Makes the agreement dialog for a given agreement content.
 */
package com.zg.fusion.agreement.proxy;

import com.zg.fusion.bean.agreement.FusionAgreementContentBean;

public interface IAgreementDialogProxy {

    IAgreementDialog createAgreementDialog(FusionAgreementContentBean contentBean);

    void onDestroy();
}
