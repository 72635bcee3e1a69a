package com.obvivan.framework.util;

public class StringUtil {
    /** True for null, "" and the literal "null" that optString yields for JSON null. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0 || "null".equals(s);
    }
}
