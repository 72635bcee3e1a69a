/*
 * The update dialog shown when the update check hands out a new package: its title and text, an
 * update button that opens the download address, and a cancel button. The dialog's dismiss
 * listener is the one set by the caller.
 */
package com.zg.fusion.init.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.bean.init.FusionCheckUpdateResultBean;

public class FusionUpdateHelper {

    /**
     * The dialog most recently shown, kept so that the next updateApk call can close it first.
     */
    private Dialog dialog;
    /**
     * Copied onto each dialog when it is built, so a listener set after updateApk applies only to
     * the next dialog.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void updateApk(final Activity activity, final FusionCheckUpdateResultBean.SpreadBean spread) {
        if (dialog != null) {
            // The listener is detached before closing, so replacing an old dialog with a new one
            // does not fire the caller's dismiss listener.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        FusionResUtil res = FusionResUtil.getInstance();
        final Dialog d = new Dialog(activity, res.getStyle("zg_fusion_dialog"));
        d.setContentView(res.getLayoutByName("zg_fusion_dialog_update"));
        // Back presses and taps outside do not close the dialog; only the cancel button does.
        d.setCancelable(false);

        TextView tvTitle = d.findViewById(res.getIdByName("zg_fusion_update_title"));
        if (!TextUtils.isEmpty(spread.getTitle())) {
            tvTitle.setText(spread.getTitle());
        }
        ((TextView) d.findViewById(res.getIdByName("zg_fusion_update_content")))
                .setText(spread.getContent() != null ? spread.getContent() : "");

        d.findViewById(res.getIdByName("zg_fusion_update_confirm")).setOnClickListener(v -> {
            // With an empty URL the button does nothing, and the dialog stays open.
            if (TextUtils.isEmpty(spread.getUrl())) {
                return;
            }
            try {
                // The dialog stays open after the address is opened, so the user can come back and
                // tap again; any failure to start the viewer, for example no app for the URI, is
                // only logged.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(spread.getUrl())));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        // Closing through cancel runs the caller's dismiss listener, which was attached below.
        d.findViewById(res.getIdByName("zg_fusion_update_cancel")).setOnClickListener(v -> d.dismiss());
        d.setOnDismissListener(onDismissListener);
        dialog = d;
        d.show();
    }
}
