/*
 * A base FragmentActivity that swaps the incoming context for the one returned by
 * LocaleManager.setLocale, so subclasses run on that adjusted context.
 */
package azan.prayer.times.palestine.ui.settings.activities;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import azan.prayer.times.palestine.utils.LocaleManager;

/**
 * Base activity with custom locale
 */
public class FragmentActivityLocale extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

}
