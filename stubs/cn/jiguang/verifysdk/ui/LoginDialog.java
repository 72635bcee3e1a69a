/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) privacy check
 * dialog on the auth page: the privacy text given as content, with "取消" (close) and "同意并登录"
 * (close, then the login click listener).
 */
package cn.jiguang.verifysdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;

public class LoginDialog extends Dialog {
    private View content;
    private View.OnClickListener loginClickListener;

    public LoginDialog(Activity activity) {
        super(activity);
    }

    public LoginDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    public void setContent(View content) {
        this.content = content;
    }

    public void setLoginClickListener(View.OnClickListener listener) {
        this.loginClickListener = listener;
    }

    public void show(Activity activity, JVerifyUIConfig config) {
        if (activity.isFinishing()) {
            return;
        }
        int padding = LoginUIHelper.dipToPx(activity, 15);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(0, padding, 0, padding);

        TextView title = new TextView(activity);
        title.setText("请阅读并同意以下条款");
        title.setTextColor(0xFF333333);
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (content != null) {
            root.addView(content);
        }

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setPadding(padding, padding, padding, 0);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button agree = new Button(activity);
        agree.setText("同意并登录");
        agree.setTextColor(Color.WHITE);
        agree.setBackgroundColor(config.getClauseColor());
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (loginClickListener != null) {
                    loginClickListener.onClick(v);
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(agree, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        show();
    }
}
