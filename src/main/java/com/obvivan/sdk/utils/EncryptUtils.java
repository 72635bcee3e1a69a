package com.obvivan.sdk.utils;

/**
 * 手机号打码显示。
 */
public class EncryptUtils {

    /**
     * 大陆手机号：保留前 3 位和后 4 位，中间用 mask 代替，如 138****5678；maskAll 为 true 时全部打码。
     */
    public static String encryptPhone(String phone, char mask, boolean maskAll) {
        return encrypt(phone, mask, maskAll, 3, 4);
    }

    /**
     * 境外号码（不含区号）：长度不定，保留前 2 位和后 2 位，中间打码；maskAll 为 true 时全部打码。
     */
    public static String encryptNewPhone(String phone, char mask, boolean maskAll) {
        return encrypt(phone, mask, maskAll, 2, 2);
    }

    private static String encrypt(String phone, char mask, boolean maskAll, int head, int tail) {
        if (phone == null) {
            return "";
        }
        int length = phone.length();
        if (!maskAll && length <= head + tail) {
            return phone;
        }
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            boolean keep = !maskAll && (i < head || i >= length - tail);
            builder.append(keep ? phone.charAt(i) : mask);
        }
        return builder.toString();
    }
}
