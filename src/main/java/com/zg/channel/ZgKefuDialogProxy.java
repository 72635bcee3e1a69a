/*
 * Supplies the customer-service dialog by building an SDK HelpDialog that points at the help URL
 * from the current init config.
 */
package com.zg.channel;

import android.app.Dialog;
import android.content.Context;

import com.zg.fusion.pay.IFusionKefuDialogProxy;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.user.login.help.HelpDialog;

/**
 * 在拉客服页面的时候通过SDK对话框
 */
class ZgKefuDialogProxy implements IFusionKefuDialogProxy {

    @Override
    public Dialog getKefuDialog(Context context) {
        ZgInitConfigInfo zgInitConfigInfo = ZgInitManager.getInstance().getInitConfig();
        // If init has not yet produced a config, the dialog still opens, but with an empty URL.
        String url = zgInitConfigInfo != null ? zgInitConfigInfo.getHelpUrl() : "";
        return new HelpDialog(context, url);
    }
}
