/*
 * The init notice page: a dialog with the notice's title and text, the notice web page when the
 * setting reply gives one, and a close button. Closing it calls the dismiss callback, so init goes
 * on; dismiss() closes it without the callback (a newer init replaces it).
 */
package com.zg.fusion.init.notice;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.bean.init.FusionInitResultBean;

public class FusionInitNoticeHelper {

    public interface IDismissCallback {
        void onDismiss();
    }

    private Dialog dialog;
    private IDismissCallback dismissCallback;

    public void setDismissCallback(IDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void showNotice(Activity activity, FusionInitResultBean.InitNoticeBean notice, String noticeUrl) {
        FusionResUtil res = FusionResUtil.getInstance();
        final Dialog d = new Dialog(activity, res.getStyle("zg_fusion_dialog"));
        d.setContentView(res.getLayoutByName("zg_fusion_dialog_init_notice"));
        d.setCancelable(false);

        TextView tvTitle = d.findViewById(res.getIdByName("zg_fusion_notice_title"));
        if (notice.getTitle() != null && !TextUtils.isEmpty(String.valueOf(notice.getTitle()))) {
            tvTitle.setText(String.valueOf(notice.getTitle()));
        }
        TextView tvContent = d.findViewById(res.getIdByName("zg_fusion_notice_content"));
        tvContent.setText(notice.getContent() != null ? String.valueOf(notice.getContent()) : "");

        WebView webView = d.findViewById(res.getIdByName("zg_fusion_notice_web"));
        if (!TextUtils.isEmpty(noticeUrl)) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(noticeUrl);
        } else {
            webView.setVisibility(View.GONE);
        }

        d.findViewById(res.getIdByName("zg_fusion_notice_close")).setOnClickListener(v -> {
            d.dismiss();
            IDismissCallback callback = dismissCallback;
            dismissCallback = null;
            if (callback != null) {
                callback.onDismiss();
            }
        });
        dialog = d;
        d.show();
    }

    public void dismiss() {
        dismissCallback = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
