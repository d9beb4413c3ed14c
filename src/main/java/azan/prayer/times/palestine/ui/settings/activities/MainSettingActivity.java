/*
 * Settings hub: each public View handler opens one screen or dialog. The activity refreshes its
 * time zone text on every resume and when TimeZoneDialog reports back through RefreshInterface.
 */
package azan.prayer.times.palestine.ui.settings.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.ui.dialogs.AdjustHijriDialog;
import azan.prayer.times.palestine.ui.dialogs.AdjustTimeDialog;
import azan.prayer.times.palestine.ui.dialogs.DayLightDialog;
import azan.prayer.times.palestine.ui.dialogs.LanguageDialog;
import azan.prayer.times.palestine.ui.dialogs.LocationUpdateDialog;
import azan.prayer.times.palestine.ui.dialogs.TimeZoneDialog;
import azan.prayer.times.palestine.ui.interfaces.RefreshInterface;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.Utils;

/**
 * One row for each settings screen or dialog; the time zone row shows the stored zone.
 */
public class MainSettingActivity extends ActivityLocale implements RefreshInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before inflating, so the row texts use the chosen language.
        RootApplication.refreshLang();
        setContentView(R.layout.activity_main_setting);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from LocationActivity or a dialog can change the stored zone, so the text is
        // refreshed each time.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        ((TextView) findViewById(R.id.tv_timezone))
                .setText(Utils.getGTM(Prefs.getPrefDoubleId(R.string.location_key_city_timezone)));
    }

    /**
     * Each handler has the public void method(View) form that android:onClick needs.
     */
    public void onAdhan(View v) {
        startActivity(new Intent(this, ActivateAdhanActivity.class));
    }

    public void onAlerts(View v) {
        startActivity(new Intent(this, ActivateAlertAdhanActivity.class));
    }

    public void onAdkar(View v) {
        startActivity(new Intent(this, AdkarsSettingActivity.class));
    }

    public void onLocation(View v) {
        startActivity(new Intent(this, LocationActivity.class));
    }

    public void onLocationUpdate(View v) {
        new LocationUpdateDialog(this);
    }

    public void onTimeZone(View v) {
        // The dialog receives this activity as its RefreshInterface, so onRefresh can run once the
        // zone changes.
        new TimeZoneDialog(this).setLocationInterface(this);
    }

    public void onDayLight(View v) {
        new DayLightDialog(this);
    }

    public void onAdjustTime(View v) {
        new AdjustTimeDialog(this);
    }

    public void onAdjustHijri(View v) {
        new AdjustHijriDialog(this);
    }

    public void onLanguage(View v) {
        // LanguageDialog is shown here explicitly; the other dialogs are only constructed.
        new LanguageDialog(this).show();
    }
}
