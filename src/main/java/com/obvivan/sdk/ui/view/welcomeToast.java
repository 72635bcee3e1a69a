package com.obvivan.sdk.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 登录成功后在屏幕上方显示 "欢迎回来，账号"。
 */
public class welcomeToast {

    public static void Show(Context context, String username) {
        Toast toast = Toast.makeText(context.getApplicationContext(), "欢迎回来，" + username, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80);
        toast.show();
    }
}
