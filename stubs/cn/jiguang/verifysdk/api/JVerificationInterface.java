/*
 * Stand-in for the JVerification client SDK (a one-tap phone sign-in service), which no registry
 * here serves. It does the host's part on the device: init answers 8000; one-tap is possible when
 * the SIM is ready; loginAuth reads the number and carrier of the SIM and opens the auth page
 * (AuthPageActivity), which is built by the repo's LoginUIHelper from the config registered by
 * setCustomUIWithConfig. A tap on its login button answers 6000 with a token made from the
 * carrier and the number (URL-safe Base64, no padding, of "operator:number"); closing the page
 * answers 6002. There is no carrier gateway: the token is not checked by anyone here.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jiguang.verifysdk.core.config.ConfigManager;
import cn.jiguang.verifysdk.ui.AuthPageActivity;
import cn.jiguang.verifysdk.util.JLog;

public class JVerificationInterface {
    private static final String TAG = "JVerificationInterface";
    /** The ui id under which setCustomUIWithConfig registers the (portrait) auth-page config. */
    private static final int UI_ID_PORTRAIT = 1;

    private static boolean debugMode;
    private static boolean initSuccess;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        initSuccess = context != null;
        JLog.debug(TAG, "init, success: " + initSuccess);
        if (callback != null) {
            if (initSuccess) {
                callback.onResult(8000, "init success");
            } else {
                callback.onResult(8005, "init failed: no context");
            }
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * One-tap login needs a SIM that is ready.
     */
    public static boolean checkVerifyEnable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        ConfigManager.getInstance().putUIConfig(UI_ID_PORTRAIT, config);
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (!initSuccess) {
            listener.onResult(6001, "sdk not init", "");
            return;
        }
        if (!checkVerifyEnable(context)) {
            listener.onResult(6001, "sim not ready", "");
            return;
        }
        if (ConfigManager.getInstance().getUIConfig(UI_ID_PORTRAIT) == null) {
            listener.onResult(6003, "no ui config", "");
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        try {
            number = tm.getLine1Number();
        } catch (SecurityException e) {
            JLog.warn(TAG, "no permission to read the number: " + e);
        }
        number = number == null ? "" : number.replaceAll("[^0-9]", "");
        if (number.length() == 13 && number.startsWith("86")) {
            number = number.substring(2);
        }
        if (TextUtils.isEmpty(number)) {
            listener.onResult(6001, "fetch number failed", "");
            return;
        }
        AuthPageActivity.start(context, UI_ID_PORTRAIT, settings, listener, number, operatorOf(tm.getSimOperator()));
    }

    /**
     * Closes the auth page; a login still waiting is answered as cancelled.
     */
    public static void dismissLoginAuthActivity() {
        AuthPageActivity.dismiss();
    }

    /**
     * The carrier code of a SIM operator (MCC+MNC): CM, CU, CT, or "" for any other.
     */
    private static String operatorOf(String simOperator) {
        if (simOperator == null) {
            return "";
        }
        switch (simOperator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CM";
            case "46001": case "46006": case "46009":
                return "CU";
            case "46003": case "46005": case "46011":
                return "CT";
            default:
                return "";
        }
    }
}
