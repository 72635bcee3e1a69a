/*
 * The default permission intro dialog: each permission the app will ask for with why it is
 * needed, and a confirm button after which the request is made.
 */
package com.zg.fusion.agreement.impl;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.agreement.proxy.IPermissionsDialog;
import com.zg.fusion.agreement.proxy.IPermissionsDialogProxy;
import com.zg.fusion.bean.agreement.FusionAgreementContentBean;

/**
 * Builds the permission intro dialog only when the returned IPermissionsDialog is shown. The
 * dialog cannot be cancelled; its title comes from the permission bean and its text lists each
 * item's display name and reason. The confirm button dismisses it and then calls the confirm
 * callback. One dialog is held at a time, and both show and onDestroy dismiss the one held before.
 */
public class DefaultPermissionsDialogProxy implements IPermissionsDialogProxy {

    private final Activity activity;
    private Dialog dialog;

    public DefaultPermissionsDialogProxy(Activity activity) {
        this.activity = activity;
    }

    @Override
    public IPermissionsDialog createPermissionsDialog(final FusionAgreementContentBean.FusionPermissionBean permissionBean) {
        // The lambda is show itself; a repeated show dismisses the earlier dialog through
        // onDestroy before building a new one.
        return confirm -> {
            onDestroy();
            FusionResUtil res = FusionResUtil.getInstance();
            final Dialog d = new Dialog(activity, res.getStyle("zg_fusion_dialog"));
            d.setContentView(res.getLayoutByName("zg_fusion_dialog_permissions"));
            d.setCancelable(false);

            TextView tvTitle = d.findViewById(res.getIdByName("zg_fusion_permissions_title"));
            // An empty title keeps the layout's own text.
            if (!TextUtils.isEmpty(permissionBean.getTitle())) {
                tvTitle.setText(permissionBean.getTitle());
            }
            StringBuilder content = new StringBuilder();
            if (permissionBean.getItems() != null) {
                for (FusionAgreementContentBean.FusionPermissionItem item : permissionBean.getItems()) {
                    if (item == null) {
                        continue;
                    }
                    // A blank line is added only before the second and later items, so the text
                    // has no leading gap.
                    if (content.length() > 0) {
                        content.append("\n\n");
                    }
                    // Falls back to the Android permission string when no display name is given.
                    // Example: items (电话, desc "calls") and (no name, real_name P, no desc) give
                    // "电话\ncalls\n\nP".
                    content.append(item.getName() != null ? item.getName() : item.getRealName());
                    if (!TextUtils.isEmpty(item.getDesc())) {
                        content.append("\n").append(item.getDesc());
                    }
                }
            }
            ((TextView) d.findViewById(res.getIdByName("zg_fusion_permissions_content"))).setText(content);

            d.findViewById(res.getIdByName("zg_fusion_permissions_confirm")).setOnClickListener(v -> {
                // Dismiss comes first, so the permission request started by the callback sees no
                // intro dialog on screen.
                d.dismiss();
                if (confirm != null) {
                    confirm.onConfirm();
                }
            });
            dialog = d;
            d.show();
        };
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
