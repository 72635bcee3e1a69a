package com.obvivan.sdk.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.obvivan.sdk.listener.FkCallBack;
import com.obvivan.sdk.result.FkBaseResult;

/**
 * 自动登录时先提示 "账号 正在登录..."，提示停留片刻后回调调用方去发起登录请求。
 */
public class loginloadingToast {
    private static final long SHOW_TIME = 1500;

    public static void Show(Context context, String username, final FkCallBack<FkBaseResult> callBack) {
        Toast toast = Toast.makeText(context.getApplicationContext(), username + " 正在登录...", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onCallback(new FkBaseResult(0, "自动登录"));
                }
            }
        }, SHOW_TIME);
    }
}
