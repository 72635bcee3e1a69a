/*
 * Dialog with a fixed layout whose four views are looked up by resource name through
 * FusionResUtil, so the layout must define those ids. Back presses and touches outside the dialog
 * do not close it, so only the buttons can. Every setter returns this for chaining, and
 * DialogHelper.Builder is the shown caller. Both buttons route through onButtonClick, which first
 * dismisses the dialog unless the click is intercepted and then calls the listener with this
 * dialog and the clicked view.
 */
package com.zg.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zg.common.base.utils.initable.FusionResUtil;

/**
 * 通用提示弹窗: 标题、内容、左右两个按钮(左按钮没有文字时隐藏)。
 * 按钮默认点击后关闭弹窗再回调; 设置了拦截的右按钮只回调, 由监听器自己决定是否关闭。
 */
public class CommonDialog extends Dialog {

    private final TextView tvTitle;
    private final TextView tvMsg;
    private final TextView btnLeft;
    private final TextView btnRight;
    private boolean rightIntercept;
    private IOnClickListener leftListener;
    private IOnClickListener rightListener;

    CommonDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FusionResUtil res = FusionResUtil.getInstance();
        setContentView(res.getLayoutByName("zg_sdk_dialog_common"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvTitle = findViewById(res.getIdByName("zg_sdk_dialog_title"));
        tvMsg = findViewById(res.getIdByName("zg_sdk_dialog_msg"));
        btnLeft = findViewById(res.getIdByName("zg_sdk_dialog_left"));
        btnRight = findViewById(res.getIdByName("zg_sdk_dialog_right"));
        // The lambdas read the listener fields and rightIntercept at click time, so leftClick,
        // rightClick and setRight can run after construction. The left button never intercepts.
        btnLeft.setOnClickListener(v -> onButtonClick(v, false, leftListener));
        btnRight.setOnClickListener(v -> onButtonClick(v, rightIntercept, rightListener));
    }

    private void onButtonClick(View view, boolean intercept, IOnClickListener listener) {
        if (!intercept) {
            dismiss();
        }
        if (listener != null) {
            listener.onClick(this, view);
        }
    }

    public CommonDialog setTitleText(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setMsg(String msg) {
        tvMsg.setText(msg);
        return this;
    }

    public CommonDialog setLeft(String text) {
        btnLeft.setText(text);
        btnLeft.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Unlike setLeft, this never changes visibility, so the right button stays shown even with
     * empty text.
     */
    public CommonDialog setRight(String text, boolean intercept) {
        btnRight.setText(text);
        rightIntercept = intercept;
        return this;
    }

    public CommonDialog leftClick(IOnClickListener listener) {
        leftListener = listener;
        return this;
    }

    public CommonDialog rightClick(IOnClickListener listener) {
        rightListener = listener;
        return this;
    }
}
