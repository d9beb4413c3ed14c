/*
 * Sets up process-wide state when the app starts: it fetches the default shared preferences and
 * listens to them, opens the bundled database through DbHelper, and seeds a long list of
 * preference defaults for adhan sounds, alerts, silent mode, adhkar times, location, display and
 * rating. Static fields hand the instance, database, preferences and API string to the rest of the
 * app. The locale is applied on three paths: the base context at attach time, configuration
 * changes, and any change to the perf_lang preference, which rebuilds the default Locale and the
 * resource configuration.
 */
package azan.prayer.times.palestine;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.preference.PreferenceManager;

import azan.prayer.times.palestine.ui.dialogs.RateDialog;
import azan.prayer.times.palestine.utils.LocaleManager;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.Utils;
import azan.prayer.times.palestine.utils.db.DbHelper;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Registered as its own preference listener in loadPrefs, so language changes made anywhere
 * through the default preferences reach changeLang.
 */
public class RootApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Null until onCreate assigns it, so instance(), getLang and refreshLang must not run before
     * the Application has been created.
     */
    private static RootApplication rootInstance;
    public static DbHelper DB;
    public static double[] method;
    /**
     * Holds the default SharedPreferences fetched in loadPrefs, the same store getLang reads.
     */
    public static SharedPreferences preferences;
    /**
     * Filled from a string resource in onCreate; it stays null until then.
     */
    public static String APIGOOGLE;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so the listener is registered before the defaults below are written.
        loadPrefs();
        // Has to come before initPrefsSetting, which calls getString through rootInstance, and
        // before anything calls the static getLang.
        rootInstance = this;
        APIGOOGLE = getString(R.string.apigoogle);

        DB = new DbHelper(getApplicationContext());
        try {
            // A SQLiteAssetException is only printed, so startup goes on to seed preferences even
            // when the database did not open.
            DB.open();
        } catch (SQLiteAssetHelper.SQLiteAssetException e) {
            e.printStackTrace();
        }
        initPrefsSetting();
    }

    /**
     * Passes a key and a default value to Prefs for each setting, some keyed by literal strings
     * and most by string resource ids. The order matters in places where a later default is read
     * back from an earlier key.
     */
    public void initPrefsSetting() {
        // Makes the AdhanMuslim folder on external storage only when it is missing; on later
        // starts this step does nothing.
        File dir = new File(Environment.getExternalStorageDirectory(), "/AdhanMuslim");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Prefs.setDefaultPrefString("pref_prayer_setting_method", "1");
        Prefs.setDefaultPrefString("pref_prayer_setting_madhab", "1");

        Prefs.setDefaultPrefIntId(R.string.tasbih_counter_key, 0);

        // Builds an android.resource URI for the raw resource azan1 in this package, used as the
        // sound path default just below.
        String path_athan = "android.resource://" + getPackageName() + "/raw/azan1";
        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key, 0);
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key, path_athan);
        // The per-prayer sound defaults from fajr to Jomooa are copied from the generic position,
        // path and source keys. The generic position and path are given values on the two lines
        // above, so they must stay before these copies.
        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_fajr, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_fajr, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_fajr, Prefs.getPrefStringId(R.string.athan_sound_source_key));
        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_dohr, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_dohr, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_dohr, Prefs.getPrefStringId(R.string.athan_sound_source_key));
        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Asr, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Asr, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Asr, Prefs.getPrefStringId(R.string.athan_sound_source_key));
        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Maghrib, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Maghrib, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Maghrib, Prefs.getPrefStringId(R.string.athan_sound_source_key));
        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Isha, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Isha, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Isha, Prefs.getPrefStringId(R.string.athan_sound_source_key));
        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Jomooa, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Jomooa, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Jomooa, Prefs.getPrefStringId(R.string.athan_sound_source_key));
        Prefs.setDefaultPrefLong("Download_ID", -1L);

        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_fajr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_dohr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_asr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_maghrib_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_ishaa_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_jumoua_key), false);

        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.increase_volume_key), false);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.adhan_alarm_clock_mode_key), false);


        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_fajr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_dohr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_asr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_maghrib_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_ishaa_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_jumoua_key), false);


        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_key_method_auto), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_key_daylight_auto), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_key_daylight), false);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.time_adjust_prayer_activate), false);


        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_fajr_key), 5);
        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_dohr_key), 5);
        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_asr_key), 5);
        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_maghrib_key), 5);
        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_ishaa_key), 5);
        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_jumoua_key), 15);


        Prefs.setDefaultPrefIntId(R.string.alert_sound_key, 2);
        Prefs.setDefaultPrefIntId(R.string.alert_vibrate_type_key, 1);
        Prefs.setDefaultPrefIntId(R.string.vibration_athan_type_key, 1);

        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_fajr_key, 6);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_dohr_key, 6);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_asr_key, 6);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_maghrib_key, 6);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_ishaa_key, 6);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_jumoua_key, 6);

        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_fajr, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_shorok, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_duhr, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_asr, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_maghrib, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_ichaa, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_jumoua, 0);

        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_fajr_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_dohr_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_asr_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_maghrib_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_ishaa_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_jumoua_key, "sv");

        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_fajr_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_dohr_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_asr_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_maghrib_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_ishaa_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_jumoua_key, "av");

        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_fajr_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_dohr_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_asr_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_maghrib_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_ishaa_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_jumoua_key, 11);

        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_with_vibration_key, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_fajr, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_dohr, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_asr, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_maghrib, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_ichaa, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_jumoua, true);

        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_fajr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_dohr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_asr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_maghrib, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_ichaa, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_jumoua, 10);

        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_fajr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_dohr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_asr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_maghrib, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_ichaa, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_jumoua, 10);


        //adkars setting
        Prefs.setDefaultPrefIntId(R.string.adkars_key_wakeup_hour, 5);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_wakeup_minute, 0);

        Prefs.setDefaultPrefIntId(R.string.adkars_key_sleeping_hour, 22);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_sleeping_minute, 0);

        Prefs.setDefaultPrefIntId(R.string.adkars_key_morning_minute, 10);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_evening_minute, 15);

        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_wakeup, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_morning, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_evening, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_sleeping, true);

        Prefs.setDefaultPrefStringId(R.string.activate_type_alert_adkar, "sv");


        // Read once so that the ad date and the rate show time below both start from this single
        // timestamp.
        Calendar calendar = Calendar.getInstance();

        //ads showing date
        Prefs.setDefaultPrefLongId(R.string.adview_date_show, calendar.getTimeInMillis());

        //************ default location, time zone offset taken from the device ***********
        TimeZone tz = TimeZone.getDefault();
        // Converts the raw offset in milliseconds to whole hours with integer division. For
        // example, 7200000 ms becomes "2". Daylight saving is not added here.
        String time_zone = String.valueOf(tz.getRawOffset() / 3600000);
        // The DST savings value only appears in this log line and is not stored.
        Utils.logd(time_zone + " " + tz.getRawOffset() + " " + tz.getDSTSavings());

        String country_id = "184", country_name = "Palestine", country_p = "21", city_name = "...", city_lat = "31.781385606572", city_lon = "35.226458006572", city_alt = "836";
        // The zone name is stored next to an offset taken from the device, not from this named
        // zone, so the two may describe different zones on a device set elsewhere.
        String time_zone_name = "Asia/Hebron";

        Prefs.setDefaultPrefStringId(R.string.location_key_country_id, country_id);
        Prefs.setDefaultPrefStringId(R.string.location_key_country_name, country_name);
        Prefs.setDefaultPrefStringId(R.string.location_key_country_p, country_p);
        Prefs.setDefaultPrefStringId(R.string.location_key_city_name, city_name);
        Prefs.setDefaultPrefStringId(R.string.location_key_city_lat, city_lat);
        Prefs.setDefaultPrefStringId(R.string.location_key_city_lon, city_lon);
        Prefs.setDefaultPrefStringId(R.string.location_key_city_alt, city_alt);
        // Stores the device-derived hour offset computed above, as a string.
        Prefs.setDefaultPrefStringId(R.string.location_key_city_timezone, time_zone);
        Prefs.setDefaultPrefStringId(R.string.location_key_city_timezone_name, time_zone_name);

        Prefs.setDefaultPrefBooleanId(R.string.location_key_active_update, true);
        Prefs.setDefaultPrefIntId(R.string.location_key_time_update, 60);


        Prefs.setDefaultPrefStringId(R.string.angle_ajust_prayer_key, "3");
        // The v1 marker makes this block run only while that key is absent. The first run stores
        // "ok" under v1 and writes "3" to the angle key with setPrefStringId. Later starts find v1
        // and skip the block.
        if (!Prefs.isExist("v1")) {
            Prefs.setPrefString("v1", "ok");
            Prefs.setPrefStringId(R.string.angle_ajust_prayer_key, "3");
        }


        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.prayer_time_24_key), false);

        Prefs.setDefaultPrefStringId(R.string.local_number_key, "fr");
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.is_local_number_key), false);

        // GPS coordinates start as the string "0.0" for both latitude and longitude.
        Prefs.setDefaultPrefStringId(R.string.location_key_city_lat_gps, "0.0");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_lon_gps, "0.0");


        Prefs.setDefaultPrefIntId(R.string.time_hijri_offset, 0);
        Prefs.setDefaultPrefIntId(R.string.sound_compass_mode, 0);


        // The rating flow starts in RateDialog's later state, with its time keys set to the
        // current time.
        Prefs.setDefaultPrefStringId(R.string.rate_state_key, RateDialog.later_state);

        Prefs.setDefaultPrefLongId(R.string.rate_later_time_key, Calendar.getInstance().getTimeInMillis());
        Prefs.setDefaultPrefLongId(R.string.rate_show_time_key, calendar.getTimeInMillis());

    }


    /**
     * Returns the instance stored in onCreate, or null if onCreate has not run yet.
     */
    public static RootApplication instance() {
        return rootInstance;
    }

    /**
     * Keeps the preferences object in the static field and registers this Application on it, so
     * onSharedPreferenceChanged sees every later change.
     */
    private void loadPrefs() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the perf_lang key; every other preference change is ignored here.
        if (key.equals("perf_lang")) {
            changeLang();
        }
    }

    /**
     * Builds a Locale from the stored perf_lang code, makes it the JVM default, and pushes it into
     * the application resources so later string lookups use that language.
     */
    public void changeLang() {

        String lang = getLang();

        // Unlike refreshLang, this path has no empty check, so a change that stores an empty code
        // builds a Locale from "".
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }


    /**
     * Applies the stored language only when one is set; with an empty perf_lang the current locale
     * stays as it is.
     */
    public static void refreshLang() {
        if (!getLang().isEmpty())
            rootInstance.changeLang();
    }

    /**
     * Reads perf_lang through rootInstance and returns "" when nothing is stored, which
     * refreshLang treats as no choice made.
     */
    public static String getLang() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(rootInstance);
        return sharedPreferences
                .getString("perf_lang", "");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is passed through LocaleManager.setLocale before the framework attaches
        // it, which happens before onCreate.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs LocaleManager again after the system changes configuration, so its locale handling
        // is applied to the changed configuration.
        LocaleManager.setLocale(this);
    }
}
