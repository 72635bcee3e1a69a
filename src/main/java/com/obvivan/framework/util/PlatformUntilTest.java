/*
 * Records which GF entry points the game has called (key = method name, value = "true" or the
 * argument), so an integration check can list them.
 */
package com.obvivan.framework.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlatformUntilTest {
    private static final PlatformUntilTest sInstance = new PlatformUntilTest();
    private final Map<String, String> data = new LinkedHashMap<>();

    public static PlatformUntilTest getInstance() {
        return sInstance;
    }

    public synchronized void setData(String key, String value) {
        data.put(key, value);
    }
}
