/*
 * The default agreement dialog: the agreement's title and text, a link to each of its documents
 * (opened in the browser), and accept / refuse buttons. It can't be closed in any other way.
 */
package com.zg.fusion.agreement.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.agreement.proxy.IAgreementDialog;
import com.zg.fusion.agreement.proxy.IAgreementDialogProxy;
import com.zg.fusion.bean.agreement.FusionAgreementContentBean;

import java.util.List;

/**
 * Builds the agreement dialog only when the returned IAgreementDialog is shown.
 * createAgreementDialog just captures the content; show then builds a Dialog from the fusion
 * resources, fills the title and a text with tappable document links, and wires the two buttons to
 * the callbacks. The proxy holds at most one dialog in its field. Each show dismisses the previous
 * one through onDestroy before building a new one.
 */
public class DefaultAgreementDialogProxy implements IAgreementDialogProxy {

    private final Activity activity;
    private Dialog dialog;

    public DefaultAgreementDialogProxy(Activity activity) {
        this.activity = activity;
    }

    @Override
    public IAgreementDialog createAgreementDialog(final FusionAgreementContentBean contentBean) {
        // The lambda is the show method, so nothing is inflated until it runs; showing the same
        // returned object again replaces the earlier dialog.
        return (onAgree, onDenied) -> {
            onDestroy();
            FusionResUtil res = FusionResUtil.getInstance();
            final Dialog d = new Dialog(activity, res.getStyle("zg_fusion_dialog"));
            d.setContentView(res.getLayoutByName("zg_fusion_dialog_agreement"));
            d.setCancelable(false);

            TextView tvTitle = d.findViewById(res.getIdByName("zg_fusion_agreement_title"));
            // An empty title leaves whatever text the layout gives the title view.
            if (!TextUtils.isEmpty(contentBean.getTitle())) {
                tvTitle.setText(contentBean.getTitle());
            }
            TextView tvContent = d.findViewById(res.getIdByName("zg_fusion_agreement_content"));
            tvContent.setText(buildContent(contentBean));
            // Without LinkMovementMethod the ClickableSpans added by buildContent would be drawn
            // but would not react to taps.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());

            d.findViewById(res.getIdByName("zg_fusion_agreement_agree")).setOnClickListener(v -> {
                // Dismiss comes first, so the agree handler runs with the dialog already gone.
                d.dismiss();
                if (onAgree != null) {
                    onAgree.onAgree();
                }
            });
            d.findViewById(res.getIdByName("zg_fusion_agreement_refuse")).setOnClickListener(v -> {
                // A null refuse handler counts as false, so the dialog closes; a handler that
                // returns true keeps it on screen, e.g. to ask again.
                boolean keep = onDenied != null && onDenied.onDenied();
                if (!keep) {
                    d.dismiss();
                }
            });
            // Kept so that onDestroy, or the next show, can dismiss it.
            dialog = d;
            d.show();
        };
    }

    /**
     * 协议内容 + 每个协议文件的链接 "《名称》"
     */
    private CharSequence buildContent(FusionAgreementContentBean contentBean) {
        // Example: content "Text" with links named A and B gives "Text\n《A》\n《B》", where each 《…》,
        // brackets included, is one span that opens its link's url.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (contentBean.getContent() != null) {
            builder.append(contentBean.getContent());
        }
        List<FusionAgreementContentBean.AgreementLink> links = contentBean.getAgreements();
        if (links != null) {
            for (final FusionAgreementContentBean.AgreementLink link : links) {
                // Links that are null or have no name add no line at all; a named link without a
                // url is still shown, but tapping it does nothing (see openUrl).
                if (link == null || TextUtils.isEmpty(link.getName())) {
                    continue;
                }
                builder.append("\n");
                // start is taken after the newline, so the span covers only the bracketed name;
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later out of it.
                int start = builder.length();
                builder.append("《").append(link.getName()).append("》");
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Each span captures its own loop variable, so it opens the url of its own
                        // link.
                        openUrl(link.getUrl());
                    }
                }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Failures to start the view intent, e.g. when no app handles the url, are printed and
        // swallowed, so a tap on a link does not crash the page.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // A second call, or a call before any show, finds null and does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
