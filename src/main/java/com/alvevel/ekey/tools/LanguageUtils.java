package com.alvevel.ekey.tools;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtils {

    /**
     * A context whose configuration has the given language; no language keeps the device's.
     */
    public static Context attachBaseContext(Context context, String language) {
        if (language == null || language.length() == 0) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
