/*
 * Builds random 8-character strings with SecureRandom. The first character comes from the 24
 * capital letters (L and O left out). The next seven come from those letters plus the digits 2 to
 * 9, 32 symbols in all.
 */
package com.zg.sdk.utils;

import java.security.SecureRandom;

/**
 * 校验和生成账号相关的工具
 */
public class ZgVerifyUtil {

    private static final String LETTERS = "ABCDEFGHIJKMNPQRSTUVWXYZ";
    private static final String CHARS = LETTERS + "23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 快速注册用的随机账号或密码: 字母开头的8位大写字母和数字, 与快速注册页大写显示的一致
     */
    public static String getRandomUserNameOrPassword() {
        StringBuilder sb = new StringBuilder();
        sb.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        for (int i = 1; i < 8; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private ZgVerifyUtil() {
    }
}
