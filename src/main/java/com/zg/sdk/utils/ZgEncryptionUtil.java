/*
 * Hands content and key straight to Encryption.encrypt and returns its result unchanged; the class
 * cannot be instantiated.
 */
package com.zg.sdk.utils;

import com.zg.fusion.http.util.encode.Encryption;

/**
 * 支付参数加密: 与融合层的 {@link Encryption} 是同一个实现
 */
public class ZgEncryptionUtil {

    public static String encrypt(String content, String key) {
        return Encryption.encrypt(content, key);
    }

    private ZgEncryptionUtil() {
    }
}
