/*
 * Counts down 60 seconds for the SMS code button: startTime disables the button, each tick shows
 * the seconds left, and finishing re-enables it and resets its label.
 */
package com.zg.sdk.user.login;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 短信验证码倒计时
 */
public class SmsCodeTimer extends CountDownTimer {

    private TextView button;

    public SmsCodeTimer(TextView button) {
        super(60000, 1000);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (button != null) {
            // Integer division truncates, so 59500 ms left shows as 59秒.
            button.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    public void onFinish() {
        if (button != null) {
            button.setEnabled(true);
            button.setText("获取验证码");
        }
    }

    public void destroy() {
        // Clearing the button first makes any late tick or finish do nothing.
        this.button = null;
        super.cancel();
    }

    public void startTime() {
        super.start();
        if (button != null) {
            button.setEnabled(false);
        }
    }
}
