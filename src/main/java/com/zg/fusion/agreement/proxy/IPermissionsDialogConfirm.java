/*
 * Called when the user has read the permission intro.
 */
package com.zg.fusion.agreement.proxy;

public interface IPermissionsDialogConfirm {

    void onConfirm();
}
