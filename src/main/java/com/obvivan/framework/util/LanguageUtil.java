/*
 * Applies the SDK display language ("cn", "TW" or "en") to the application's resources.
 */
package com.obvivan.framework.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.obvivan.sdkplugin.GFSDKPlugin;

import java.util.Locale;

/**
 * Only the exact, case-sensitive codes "cn", "TW" and "en" are recognised. Any other value,
 * including null, returns with no change.
 */
public class LanguageUtil {
    public static void setSdkLanguage(String language) {
        Locale locale;
        if ("cn".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("TW".equals(language)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("en".equals(language)) {
            locale = Locale.ENGLISH;
        } else {
            return;
        }
        // Uses the application context from GFSDKPlugin; if there is none, nothing is applied.
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        // Copies the current configuration so only the locale changes, then applies it to the
        // application's resources through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        GfLogUtil.d("sdk language = " + language);
    }
}
