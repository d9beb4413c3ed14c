/*
 * A base Activity that replaces the incoming context with the one returned by
 * LocaleManager.setLocale, so every subclass runs on that locale-adjusted context.
 */
package azan.prayer.times.palestine.ui.settings.activities;

import android.app.Activity;
import android.content.Context;

import azan.prayer.times.palestine.utils.LocaleManager;

/**
 * Base activity with custom locale
 */
public class ActivityLocale extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
