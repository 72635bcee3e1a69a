/*
 * Turns plaintext into the encrypted URL value described below, with a single static method; the
 * class keeps no state and cannot be instantiated.
 */
package com.zg.fusion.http.util.encode;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支付页面参数的加密：AES-128/CBC/PKCS5Padding，16 字符的 key 同时作为 IV，
 * 结果为 URL 安全的 Base64（无换行、无填充），可直接拼接到 url 上
 */
public class Encryption {

    public static String encrypt(String plain, String key16) {
        try {
            // The same bytes are used as both key and IV, and an AES IV must be exactly 16 bytes,
            // so key16 must encode to 16 UTF-8 bytes; a non-ASCII character changes that byte
            // count.
            byte[] key = key16.getBytes(Charset.forName("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            byte[] encrypted = cipher.doFinal(plain.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            // Every checked crypto failure, such as a key of the wrong length, is rethrown
            // unchecked with the cause attached.
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    private Encryption() {
    }
}
