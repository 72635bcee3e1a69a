/*
 * Shows a modal message dialog during a request, with the message fixed at construction and
 * written into the layout on first create. The caller shows it and must also dismiss it.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obvivan.sdk.utils.ResourceUtil;

/**
 * 请求进行中时显示的转圈提示，如 "登录中..."；不能手动取消。
 */
public class LoadingDialog extends BaseDialog {
    private final Activity mActivity;
    private final String mMessage;

    public LoadingDialog(Activity activity, String message) {
        super(activity, ResourceUtil.getStyleId(activity, "ObviVanDialog"));
        mActivity = activity;
        mMessage = message;
        // Back and outside touches are both turned off, so the dialog stays until the caller
        // dismisses it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mActivity, "obvivan_dialog_loading"));
        TextView tvMessage = findViewById(ResourceUtil.getId(mActivity, "obvivan_loading_text"));
        // The text is set here, not in the constructor, because the TextView exists only after
        // setContentView.
        tvMessage.setText(mMessage);
    }

}
