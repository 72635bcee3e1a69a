/*
 * Maps the 26 lowercase ASCII letters to uppercase by matching index in two same-length arrays, so
 * a view shows capitals while other characters pass through unchanged.
 */
package com.zg.sdk.user.login.register.quick;

import android.text.method.ReplacementTransformationMethod;

/**
 * 小写字母显示为大写, 文本本身不变
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
