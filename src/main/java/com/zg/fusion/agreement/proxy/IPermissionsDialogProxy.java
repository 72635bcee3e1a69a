/*
 * Makes the permission intro dialog for the permissions of the agreement content.
 */
package com.zg.fusion.agreement.proxy;

import com.zg.fusion.bean.agreement.FusionAgreementContentBean;

public interface IPermissionsDialogProxy {

    IPermissionsDialog createPermissionsDialog(FusionAgreementContentBean.FusionPermissionBean permissionBean);

    void onDestroy();
}
