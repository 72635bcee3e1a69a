/*
 * Supplies the customer-service dialog that the pay page opens; set by the channel on
 * FusionPayManager.
 */
package com.zg.fusion.pay;

import android.app.Dialog;
import android.content.Context;

public interface IFusionKefuDialogProxy {

    Dialog getKefuDialog(Context context);
}
