/*
 * Shows a message and one button, with both texts fixed at construction. A click goes to the
 * caller's listener, which then has to close the dialog itself; with no listener the click just
 * dismisses.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvivan.sdk.utils.ResourceUtil;

/**
 * 一段提示文字加一个按钮的提示框；按钮的处理交给调用方（通常关闭弹窗）。
 */
public class TipsDialog extends BaseDialog {
    private final Activity mActivity;
    private final String mMessage;
    private final String mButtonText;
    private final OnDialogSingleBtnClickListener mListener;

    /**
     * The listener receives the dialog itself so it can dismiss it. The dialog does not dismiss on
     * its own after calling the listener.
     */
    public interface OnDialogSingleBtnClickListener {
        void onPositiveButtonClick(Dialog dialog);
    }

    public TipsDialog(Activity activity, String message, String buttonText, OnDialogSingleBtnClickListener listener) {
        super(activity, ResourceUtil.getStyleId(activity, "ObviVanDialog"));
        mActivity = activity;
        mMessage = message;
        mButtonText = buttonText;
        mListener = listener;
        // Back and outside touches are blocked, so the button is the only way to leave.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mActivity, "obvivan_dialog_tips"));
        TextView tvMessage = findViewById(ResourceUtil.getId(mActivity, "tv_tips_message"));
        TextView tvButton = findViewById(ResourceUtil.getId(mActivity, "tv_tips_button"));
        tvMessage.setText(mMessage);
        tvButton.setText(mButtonText);
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPositiveButtonClick(TipsDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }
}
