/*
 * The Quran's home screen, with one action that opens the page reader and one that opens the
 * reciter list. onRead and onListen take a View, so layout buttons can bind to them through their
 * onClick attributes.
 */
package azan.prayer.times.palestine.coran;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.coran.reader.MainMushaf;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

/** The Quran's home: read or listen. */
public class MainActivityCoran extends ActivityLocale {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coran);
    }

    public void onRead(View v) {
        startActivity(new Intent(this, MainMushaf.class));
    }

    public void onListen(View v) {
        startActivity(new Intent(this, CoranRecitersList.class));
    }
}
