/*
 * Answers connectivity questions from the active network reported by ConnectivityManager and maps
 * it to the NETWORK_* codes, and reads the wlan0 MAC address from the network interfaces.
 * isNetworkAvailable and getNetworkType both go through getActiveNetworkInfo, and both treat its
 * null result as no network.
 */
package com.zg.common.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

public class FusionNetWorkUtils {

    /**
     * Codes returned by getNetworkType; NETWORK_OTHER covers connected networks that are neither
     * Wi-Fi nor a listed mobile generation.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;
    public static final int NETWORK_OTHER = 6;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return NETWORK_NONE / NETWORK_WIFI / NETWORK_2G ... NETWORK_5G / NETWORK_OTHER
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not yet connected counts as NETWORK_NONE, the same as no
        // network at all.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, return NETWORK_OTHER
        // before the subtype is looked at.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        // Only mobile networks get here: subtype NETWORK_TYPE_LTE returns 4 and NETWORK_TYPE_NR
        // returns 5, while an unlisted subtype returns 6, not 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, mobile service carried over Wi-Fi, is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_OTHER;
        }
    }

    /**
     * @return wlan0 的 MAC 地址；取不到时为 02:00:00:00:00:00
     */
    public static String getMacAddr(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Names are compared case-insensitively; every other interface is skipped.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // A wlan0 without a hardware address ends the search and falls through to the
                    // fixed fallback address.
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // %02X prints each byte as two upper-case hex digits, treating negative bytes
                    // as unsigned, so bytes 0x0A and 0xFF become "0A:FF".
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Throwable e) {
            // Any failure while listing interfaces also ends in the fallback address.
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context, a missing service or an exception all yield null, which both public
        // callers treat as disconnected.
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private FusionNetWorkUtils() {
    }
}
