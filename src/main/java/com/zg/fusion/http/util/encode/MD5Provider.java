/*
 * Hashes text with MD5 and returns the digest as a hex string; keeps no state.
 */
package com.zg.fusion.http.util.encode;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Provider {

    /**
     * @return UTF-8 文本的 MD5，32 位小写十六进制
     */
    public static String md5string(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text is hashed as the empty string instead of throwing.
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte becomes two hex digits, high nibble first; the & 0xf masks undo sign
                // extension, so byte -1 (0xff) gives "ff" rather than a negative digit.
                builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    private MD5Provider() {
    }
}
