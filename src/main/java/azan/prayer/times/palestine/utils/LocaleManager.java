/*
 * Switches the app's language to the one stored in preferences, both as the process default locale
 * and in the resources of the context it is handed.
 */
package azan.prayer.times.palestine.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language stored under "perf_lang". It reads the given context's default
 * SharedPreferences itself, because it runs in attachBaseContext, before RootApplication.onCreate
 * (so before Prefs can be used).
 */
public class LocaleManager {

    /**
     * Returns a context configured for the stored language, or the context unchanged when none is
     * stored. The context's own resources are updated too, for callers that ignore the result.
     */
    @SuppressWarnings("deprecation")
    public static Context setLocale(Context context) {
        // "" is the default when nothing was chosen, and in that case the device language is kept.
        String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("perf_lang", "");
        if (lang.isEmpty())
            return context;
        Locale locale = new Locale(lang);
        // Process-wide: later String.format calls and date formatting that give no explicit locale
        // follow the stored language.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
