/*
 * Dialog base that applies a shared style resource and runs a fixed creation sequence, onCreate
 * then onCreateView then initSize, so subclasses override only those two hooks. showImmersive
 * shows the dialog over an activity and carries over that activity's system UI state.
 */
package com.zg.common.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zg.common.base.utils.initable.FusionResUtil;

/**
 * 无标题、透明背景的对话框：onCreate 时依次调用 onCreateView（子类设置内容）和 initSize（默认按屏幕比例居中）
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, FusionResUtil.getInstance().getStyle("zg_common_base_dialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateView();
        initSize();
    }

    /**
     * 子类在此 setContentView 并绑定控件
     */
    protected void onCreateView() {
        // Must run before any setContentView, so a subclass that overrides this calls super first,
        // as ZgProgressDialog does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 对话框的大小和位置
     */
    protected void initSize() {
        FusionDialogHelper.initSize(this);
    }

    /**
     * 在沉浸式（隐藏导航栏）的页面上显示，不让导航栏因对话框获得焦点而重新出现
     */
    public void showImmersive() {
        Window window = getWindow();
        if (window == null) {
            show();
            return;
        }
        // The window is added while it is not focusable. The flag is cleared only after the
        // activity's UI flags have been copied, and from then on the dialog accepts input.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        Activity activity = findActivity(getContext());
        if (activity != null && activity.getWindow() != null) {
            // Copies the activity's current system UI visibility flags onto the dialog's decor
            // view. This step is skipped when no Activity is found in the context chain.
            window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears. Returns null once the base
        // context is no longer a wrapper, for example for an application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
