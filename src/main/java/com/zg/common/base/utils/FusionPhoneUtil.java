/*
 * Reads the device serial and the SIM's IMSI, each gated by API level and the READ_PHONE_STATE
 * permission, and maps an IMSI's five-character prefix to an Oper code. getOperator accepts
 * getIMSI's result directly: the "" returned on failure maps to Oper.OTHER's code 0.
 */
package com.zg.common.base.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class FusionPhoneUtil {

    /**
     * 运营商
     */
    public enum Oper {
        CHINA_MOBILE(1),
        CHINA_UNICOM(2),
        CHINA_TELECOM(3),
        OTHER(0);

        /**
         * Number returned by getOperator; OTHER is 0.
         */
        public final int code;

        Oper(int code) {
            this.code = code;
        }
    }

    /**
     * @return 序列号；无权限或系统不提供时为 Build.SERIAL（可能是 "unknown"）
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSerial(Context context) {
        // Build.getSerial is only tried on API 26 through 28 with the permission granted; on any
        // other level, without the permission, or if it throws, Build.SERIAL is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && CommonPermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                return Build.getSerial();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return Build.SERIAL;
    }

    /**
     * @return IMSI；无权限或取不到时为空字符串
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMSI(Context context) {
        // On API 29 and above the subscriber ID is not read at all, and the permission is checked
        // before TelephonyManager is touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || !CommonPermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return 由 IMSI 的 MCC+MNC 得出的运营商 code（{@link Oper#code}）
     */
    public static int getOperator(String imsi) {
        // Fewer than five characters can't hold a full prefix, so they map to OTHER.
        if (imsi == null || imsi.length() < 5) {
            return Oper.OTHER.code;
        }
        // The first five characters are matched exactly: "460011234567890" has prefix "46001" and
        // returns 2, "46000..." returns 1, and an unlisted prefix returns 0.
        switch (imsi.substring(0, 5)) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
            case "46013":
                return Oper.CHINA_MOBILE.code;
            case "46001":
            case "46006":
            case "46009":
            case "46010":
                return Oper.CHINA_UNICOM.code;
            case "46003":
            case "46005":
            case "46011":
            case "46012":
                return Oper.CHINA_TELECOM.code;
            default:
                return Oper.OTHER.code;
        }
    }

    private FusionPhoneUtil() {
    }
}
