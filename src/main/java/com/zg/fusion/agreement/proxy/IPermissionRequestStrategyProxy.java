/*
 * Decides whether the permissions that are not granted yet are asked for now.
 */
package com.zg.fusion.agreement.proxy;

import com.zg.fusion.bean.agreement.FusionAgreementContentBean;

public interface IPermissionRequestStrategyProxy {

    /**
     * @return true to go on with the request, false to skip it
     */
    boolean onRequestPermission(FusionAgreementContentBean.FusionPermissionBean permissionBean);
}
