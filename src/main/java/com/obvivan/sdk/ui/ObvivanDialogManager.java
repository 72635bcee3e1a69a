/*
 * Maps a dialog code to one of the platform's singleton dialogs, shows it unless it is already on
 * screen, and manages a group of six account dialogs. For some codes a hidden instance is thrown
 * away and rebuilt; for others it is reused. onDestory releases the six account dialogs together,
 * and isAnyShowing checks whether any of them is open. Every path goes through the static
 * getInstance and DestoryInstance methods of each dialog class.
 */
package com.obvivan.sdk.ui;

import android.app.Dialog;
import android.content.Context;

import com.obvivan.sdk.utils.Logger;

/**
 * 按编号打开平台弹窗：
 * 1 登录，2 注册（短信验证码），3 实名认证，4 注册第一步（手机号），6 找回密码，7 绑定手机号，
 * 8 悬浮窗，11 扫码登录，12 无手机号注册。
 * 2、4、8 沿用已有实例（调用方会先给实例设置手机号，或希望保留页面状态）；其余编号在弹窗未显示时
 * 重新创建，以便读取最新的账号列表、登录数据和二维码。
 */
public class ObvivanDialogManager {

    /**
     * An unknown code is only logged. A code whose dialog is already showing leaves that instance
     * untouched, so the page the player is on is kept.
     */
    public static void show(Context context, int code) {
        Logger.log("ObvivanDialogManager show " + code);
        Dialog dialog = null;
        switch (code) {
            // Example: code 1 with the login dialog hidden destroys it and shows a new one. Code 1
            // while it is showing keeps that instance, and the final isShowing check skips show().
            case 1:
                if (!isShowing(LoginDialog.getInstance(null))) {
                    LoginDialog.DestoryInstance();
                }
                dialog = LoginDialog.getInstance(context);
                break;
            // Cases 2, 4 and 8 never call DestoryInstance, so a hidden instance comes back with
            // the state it had.
            case 2:
                dialog = RegisterDialog.getInstance(context);
                break;
            case 3:
                if (!isShowing(IdentifyDialog.getInstance(null))) {
                    IdentifyDialog.DestoryInstance();
                }
                dialog = IdentifyDialog.getInstance(context);
                break;
            case 4:
                dialog = ValidatePhoneDialog.getInstance(context);
                break;
            case 6:
                if (!isShowing(FindPasswordDialog.getInstance(null))) {
                    FindPasswordDialog.DestoryInstance();
                }
                dialog = FindPasswordDialog.getInstance(context);
                break;
            case 7:
                if (!isShowing(BinePhoneValidateCodeDialog.getInstance(null))) {
                    BinePhoneValidateCodeDialog.DestoryInstance();
                }
                dialog = BinePhoneValidateCodeDialog.getInstance(context);
                break;
            case 8:
                dialog = FloatWindowDialog.getInstance(context);
                break;
            case 11:
                if (!isShowing(QrcodeLoginDialog.getInstance(null))) {
                    QrcodeLoginDialog.DestoryInstance();
                }
                dialog = QrcodeLoginDialog.getInstance(context);
                break;
            case 12:
                if (!isShowing(NoPhoneRegisterDialog.getInstance(null))) {
                    NoPhoneRegisterDialog.DestoryInstance();
                }
                dialog = NoPhoneRegisterDialog.getInstance(context);
                break;
            // Codes 5, 9, 10 and any other leave dialog null, so nothing is shown.
            default:
                Logger.log("ObvivanDialogManager unknown dialog " + code);
                break;
        }
        // Without this check a repeated request, such as code 8 twice, would call show() on a
        // dialog that is already visible.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 登录或注册完成后关闭并释放所有账号弹窗（登录、注册、手机号、无手机号注册、扫码、找回密码）。
     */
    public static void onDestory() {
        // The identity (3), bind-phone (7) and float window (8) dialogs are not released here and
        // survive a finished login.
        LoginDialog.DestoryInstance();
        RegisterDialog.DestoryInstance();
        ValidatePhoneDialog.DestoryInstance();
        NoPhoneRegisterDialog.DestoryInstance();
        QrcodeLoginDialog.DestoryInstance();
        FindPasswordDialog.DestoryInstance();
    }

    /**
     * 是否有账号弹窗正在显示（登录、注册、手机号、无手机号注册、扫码、找回密码）。
     */
    public static boolean isAnyShowing() {
        // The || chain stops at the first dialog found showing. A null instance counts as not
        // showing.
        return isShowing(LoginDialog.getInstance(null))
                || isShowing(RegisterDialog.getInstance(null))
                || isShowing(ValidatePhoneDialog.getInstance(null))
                || isShowing(NoPhoneRegisterDialog.getInstance(null))
                || isShowing(QrcodeLoginDialog.getInstance(null))
                || isShowing(FindPasswordDialog.getInstance(null));
    }

    /**
     * Shared by show and isAnyShowing so that a missing instance reads as not showing instead of
     * throwing.
     */
    private static boolean isShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }
}
