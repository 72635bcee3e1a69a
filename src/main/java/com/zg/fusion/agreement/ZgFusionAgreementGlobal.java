/*
 * What runs once the user has accepted the privacy agreement: FusionSdk starts the work that
 * needs consent (device parameters, the channel's services).
 */
package com.zg.fusion.agreement;

import com.zg.fusion.FusionSdk;

public class ZgFusionAgreementGlobal {

    private ZgFusionAgreementGlobal() {
    }

    private static final class Holder {
        private static final ZgFusionAgreementGlobal instance = new ZgFusionAgreementGlobal();
    }

    public static ZgFusionAgreementGlobal getInstance() {
        return Holder.instance;
    }

    public void dispatchAgreementAgree() {
        FusionSdk.getInstance().onAgreementAccept();
    }
}
