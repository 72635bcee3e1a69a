/*
 * Progress dialog whose message can be set before or after the dialog is created. show(msg) stores
 * the text, and bindMsg applies it whenever the TextView exists. Its window wraps its content
 * instead of using the base dialog's sizing.
 */
package com.zg.common.base.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zg.common.base.utils.initable.FusionResUtil;

/**
 * 加载中的对话框：转圈和一行提示文字，不可取消
 */
public class ZgProgressDialog extends BaseDialog {

    private TextView tvMsg;
    private String msg;

    public ZgProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        setContentView(FusionResUtil.getInstance().getLayoutByName("zg_common_dialog_progress"));
        FusionDialogHelper.initStyle(this);
        tvMsg = findViewById(FusionResUtil.getInstance().getIdByName("zg_common_progress_msg"));
        // Applies a message that show(msg) stored before the view existed. On the first show,
        // tvMsg is still null when show calls bindMsg.
        bindMsg();
    }

    @Override
    protected void initSize() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
        }
    }

    public void show(String msg) {
        this.msg = msg;
        bindMsg();
        // If the dialog is already showing, only the text changes and show is not called again.
        if (!isShowing()) {
            showImmersive();
        }
    }

    private void bindMsg() {
        if (tvMsg == null) {
            return;
        }
        tvMsg.setText(msg);
        // Null or empty text hides the message line and leaves the rest of the layout visible.
        tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }
}
