/*
 * Shows a centred dialog with a customer-service WeChat number taken from a kefu URL, and a button
 * that copies the number and opens WeChat. onCreateView inflates the layout, then initView binds
 * the views and initData derives the number through ZgKefuHelper and renders it as a clickable
 * link. The button and the link both call connectKefu. It copies the number to the clipboard
 * first, then tries to launch WeChat, and shows a toast when neither launch route resolves.
 */
package com.zg.sdk.user.login.kefu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zg.common.base.dialog.BaseDialog;
import com.zg.common.base.utils.FusionToastUtil;
import com.zg.common.base.utils.initable.FusionResUtil;

public class ZgWxKefuDialog extends BaseDialog {

    private TextView tvKefuWxNum;

    /**
     * Empty until initData derives it; copyWeixinNum refuses to copy while it is empty.
     */
    private String kefuWxNumber = "";

    /**
     * May be null or empty, in which case initData leaves the number empty and the text view keeps
     * its layout text.
     */
    private final String kefuUrl;

    public ZgWxKefuDialog(Context context, String url) {
        super(context);
        this.kefuUrl = url;
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        setContentView(FusionResUtil.getInstance().getLayoutByName("zg_sdk_dialog_wechat_kefu"));
        setCanceledOnTouchOutside(true);

        // initView must run before initData, because initKefuWxNumForTv returns early while
        // tvKefuWxNum is still null and the number would never be shown.
        initView();
        initData();
    }

    @Override
    protected void initSize() {
        // The width comes from getWidth and the height wraps the content, so the dialog grows only
        // as tall as its layout.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (lp != null) {
            lp.gravity = Gravity.CENTER;
            lp.width = getWidth();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
        }
    }

    private int getWidth() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // Portrait uses the screen width and landscape uses the screen height. For a 1080x2340
        // portrait screen the result is 1080 * 0.8 = 864. Turned to landscape (2340x1080) it is
        // still 1080 * 0.8 = 864.
        double width = orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight;
        return (int) (width * 0.8);
    }

    @Override
    public void show() {
        super.showImmersive();
    }

    private void initView() {
        View connectKefu = findViewById(FusionResUtil.getInstance().getIdByName("btn_connect_kefu"));
        connectKefu.setOnClickListener((v) -> {
            connectKefu();
        });

        tvKefuWxNum = findViewById(FusionResUtil.getInstance().getIdByName("tv_wx_number"));

    }

    /**
     * Opening WeChat is still attempted when the copy fails, so the user can paste or type the
     * number by hand.
     */
    private void connectKefu() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        copyWeixinNum();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            // Both launch routes are checked with resolveActivity before startActivity, so a
            // missing WeChat install falls through to the next route instead of throwing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            // Second route: a view intent on the weixin scheme, used when the explicit launcher
            // component cannot be resolved.
            Uri uri = Uri.parse("weixin://");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            Toast.makeText(context, "打开微信失败, 请手动打开", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            // Any failure while building or starting the intents shows the same toast as the
            // no-handler case.
            Toast.makeText(context, "打开微信失败, 请手动打开", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void copyWeixinNum() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        try {
            String content = TextUtils.isEmpty(kefuWxNumber) ? "" : kefuWxNumber;
            // An empty number shows an error toast and returns without touching the clipboard.
            if (TextUtils.isEmpty(content)) {
                FusionToastUtil.show(getContext(), "复制微信号异常, 请手动输入");
                return;
            }
            // 获取剪贴板管理器
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Replaces the current primary clip with the number as plain text.
            cm.setPrimaryClip(ClipData.newPlainText("Label", content));
            Toast.makeText(context, "客服微信号已复制到剪贴板", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            FusionToastUtil.show(getContext(), "复制微信号异常, 请手动输入");
        }
    }


    private void initData() {
        String kefuUrl = this.kefuUrl;
        if (TextUtils.isEmpty(kefuUrl)) {
            return;
        }

        // The number is stored before the text view is filled, because initKefuWxNumForTv reads
        // the field.
        this.kefuWxNumber = ZgKefuHelper.getKefuNumber(kefuUrl);
        initKefuWxNumForTv();
    }

    private void initKefuWxNumForTv() {
        if (null == tvKefuWxNum) {
            return;
        }
        String kefuWxText = TextUtils.isEmpty(kefuWxNumber) ? "" : kefuWxNumber;
        SpannableString clickSpannableString = initClickableSpan(kefuWxText, getContext().getResources().getColor(FusionResUtil.getInstance().getColorByName("zg_common_link_text_color")));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String kefuPrefix = "1. 客服微信号 : ";
        // The result is the fixed prefix followed by the number as a link, e.g. "1. 客服微信号 : " plus
        // the number. Only the number part responds to clicks.
        ssb.append(kefuPrefix).append(clickSpannableString);
        // A ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
        tvKefuWxNum.setMovementMethod(LinkMovementMethod.getInstance());
        tvKefuWxNum.setText(ssb);
    }

    /**
     * Both spans cover the whole title. A null or empty title gives a zero-length link that cannot
     * be clicked.
     */
    private SpannableString initClickableSpan(String title, int goneTextColor) {
        title = title == null ? "" : title;
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour and other paint settings from the superclass but drops the
                // underline.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                connectKefu();
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours the number with the colour resource passed in by initKefuWxNumForTv.
        spannableString.setSpan(new ForegroundColorSpan(goneTextColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
