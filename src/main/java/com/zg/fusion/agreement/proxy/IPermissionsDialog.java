/*
 * The dialog that tells the user which permissions are asked for and why.
 */
package com.zg.fusion.agreement.proxy;

public interface IPermissionsDialog {

    void show(IPermissionsDialogConfirm confirm);
}
