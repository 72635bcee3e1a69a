/*
 * Shares one Gson instance for all JSON conversion; Gson is thread-safe, so it can be used
 * concurrently.
 */
package com.zg.common.base.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

public class FusionGsonUtil {

    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * @return json 为 null 或空时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Non-empty but malformed JSON is not caught here; Gson's exception reaches the caller.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, clazz);
    }

    private FusionGsonUtil() {
    }
}
