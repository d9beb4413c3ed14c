/*
 * Runs the home screen: it shows the day's prayer times, the next prayer with a live countdown,
 * the Gregorian and Hijri dates and the city, and it opens the app's other screens. onResume first
 * makes sure a language and a city are stored. It then calls update(), which draws today from a
 * Prayers object and starts a one-second main-thread tick; that tick refreshes the countdown and
 * moves the highlight when a prayer begins. A delayed geocoder task retries every 30 seconds until
 * it finds a place name. The previous/next buttons shift the shared offset and redraw another
 * day's times and dates but leave the countdown alone, while onStart and onStop register and
 * unregister a local broadcast receiver that reruns update().
 */
package azan.prayer.times.palestine;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import azan.prayer.times.palestine.adandownloader.AdanDownloader;
import azan.prayer.times.palestine.adkar.AdkarActivity;
import azan.prayer.times.palestine.alarm.Alarm;
import azan.prayer.times.palestine.compass.Compass;
import azan.prayer.times.palestine.coran.CoranRecitersList;
import azan.prayer.times.palestine.coran.MainActivityCoran;
import azan.prayer.times.palestine.coran.reader.MainMushaf;
import azan.prayer.times.palestine.jislamic.hijri.HijriCalendar;
import azan.prayer.times.palestine.names.NamesOfAllah;
import azan.prayer.times.palestine.nearbymosque.NearbyMosque;
import azan.prayer.times.palestine.prayers.Heure;
import azan.prayer.times.palestine.prayers.Prayers;
import azan.prayer.times.palestine.tasbih.TasbihActivity;
import azan.prayer.times.palestine.ui.dialogs.AdjustHijriDialog;
import azan.prayer.times.palestine.ui.dialogs.LanguageDialog;
import azan.prayer.times.palestine.ui.dialogs.RateDialog;
import azan.prayer.times.palestine.ui.interfaces.RefreshInterface;
import azan.prayer.times.palestine.ui.settings.activities.ActivateAdhanActivity;
import azan.prayer.times.palestine.ui.settings.activities.LocationActivity;
import azan.prayer.times.palestine.ui.settings.activities.MainSettingActivity;
import azan.prayer.times.palestine.utils.LocaleManager;
import azan.prayer.times.palestine.utils.MyLocation;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.Utils;
import azan.prayer.times.palestine.utils.arabic.ArabicUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, RefreshInterface {


    /**
     * Index of the upcoming prayer as returned by Prayers.getNextPrayer (0 Fajr, 1 Duhr, 2 Asr, 3
     * Maghrib, 4 Ichaa). Both update() and the countdown tick set it when they rebuild the
     * prayers.
     */
    int nextPrayerID = 0;
    private MyLocation location;
    private TextView tv_city;
    private TextView tv_country;

    private TextView tv_dohr;
    private TextView tv_time_fajr;
    private TextView tv_time_shrouk;
    private TextView tv_time_dohr;
    private TextView tv_time_asr;
    private TextView tv_time_maghrib;
    private TextView tv_time_ichaa;

    TextView tv_fajr, tv_shorouq, tv_asr, tv_maghrib, tv_ishaa;
    LinearLayout rl_fajr, rl_shorok, rl_duhr, rl_asr, rl_maghrib, rl_ichaa;
    private TextView time_next_prayer, next_prayer_name;
    private TextView tv_timezone;
    private TextView header_tiltle;
    private TextView rest_time;
    private Typeface face;
    private Typeface face2;
    private TextView tv_date_gr_1;
    private TextView tv_date_gr_2;
    private TextView tv_date_gr_3;
    private TextView tv_date_gr_4;
    private TextView tv_date_hijri_3;
    private TextView tv_date_hijri_2;
    private TextView tv_date_hijri_1;
    /**
     * The prayers on either side of now, read by the one-second countdown. They stay null until
     * update() has run with a stored location, and the tick skips its work while nextprayer is
     * null.
     */
    Heure nextprayer, lastprayer;
    /**
     * Main-thread handler and runnable that start the geocoder lookup. onResume creates them and
     * onStop removes the pending callback.
     */
    Handler handler;
    Runnable runnableCode;
    /**
     * Holds the most recently started geocoder task.
     */
    private AsyncTask<Void, Void, Address> geo = null;
    Handler handler_resttime;
    Runnable runnable_resttime;
    /**
     * Place found by the geocoder. update() resets it to null, which lets the retry loop run
     * again, and a non-null value stops that loop from rescheduling itself.
     */
    Address adresse;
    /**
     * Created once in initActivity. It is registered only between onStart and onStop, so
     * broadcasts that arrive while the activity is stopped are not seen.
     */
    private BroadcastReceiver receiver;
    /**
     * Body text shared by both share paths: the action-bar share item and the drawer's share
     * entry.
     */
    String shareBody = "https://play.google.com/store/apps/details?id=azan.prayer.times.palestine";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the receiver are built here once. Everything that depends on stored
        // preferences is drawn later in onResume.
        initActivity();
        askPermissions();
    }

    /**
     * Asked once at creation, not on resume, so that a refusal does not bring the request straight
     * back: the location while its updates are on, and the notifications from Android 13.
     */
    private void askPermissions() {
        ArrayList<String> ask = new ArrayList<String>();
        if (Prefs.getPrefBooleanId(R.string.location_key_active_update)) {
            ask.add(Manifest.permission.ACCESS_FINE_LOCATION);
            ask.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (Build.VERSION.SDK_INT >= 33)
            ask.add(Manifest.permission.POST_NOTIFICATIONS);
        // Walks backwards so that remove(i) only shifts entries that have already been checked.
        // Each permission already granted is dropped from the request.
        for (int i = ask.size() - 1; i >= 0; i--)
            if (checkSelfPermission(ask.get(i)) == PackageManager.PERMISSION_GRANTED)
                ask.remove(i);
        // No dialog appears when nothing is left to ask for, for example before Android 13 with
        // location updates off. The request code 1 is not read anywhere in this class.
        if (!ask.isEmpty())
            requestPermissions(ask.toArray(new String[0]), 1);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LocaleManager.setLocale becomes the activity's base, so every
        // resource and string lookup in this activity goes through it.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rather than resuming the old instance, the activity finishes and starts again with the
        // same intent. This makes attachBaseContext, initActivity and onResume run again with the
        // current preferences.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }


    void initActivity() {
        RootApplication.refreshLang();
        setContentView(R.layout.activity_main_two);
        // Deliberately crash when running under a different package name
        if (getPackageName().compareTo("azan." + "p" + "rayer.times.palestine") != 0)
            ((String) null).getBytes();

        getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

        // face is used for the Arabic labels and prayer names, and face2 only for the countdown
        // digits in rest_time.
        face = Typeface.createFromAsset(getAssets(), "font.ttf");
        face2 = Typeface.createFromAsset(getAssets(), "digital_7mi.ttf");

        tv_city = (TextView) findViewById(R.id.city);
        tv_country = (TextView) findViewById(R.id.country);
        rest_time = (TextView) findViewById(R.id.rest_time);
        rest_time.setTypeface(face2);

        rl_fajr = (LinearLayout) findViewById(R.id.rl_fajr);
        rl_shorok = (LinearLayout) findViewById(R.id.rl_shorok);
        rl_duhr = (LinearLayout) findViewById(R.id.rl_duhr);
        rl_asr = (LinearLayout) findViewById(R.id.rl_asr);
        rl_maghrib = (LinearLayout) findViewById(R.id.rl_maghrib);
        rl_ichaa = (LinearLayout) findViewById(R.id.rl_ichaa);

        header_tiltle = (TextView) findViewById(R.id.header_tiltle);
        header_tiltle.setTypeface(face);
        // This title, like most displayed Arabic text in this class, passes through
        // ArabicUtilities.reshapeSentence before it is set.
        header_tiltle.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.adan_title)));


        tv_date_gr_1 = (TextView) findViewById(R.id.tv_date_gr_1);
        tv_date_gr_2 = (TextView) findViewById(R.id.tv_date_gr_2);
        tv_date_gr_3 = (TextView) findViewById(R.id.tv_date_gr_3);
        tv_date_gr_4 = (TextView) findViewById(R.id.tv_date_gr_4);


        tv_date_hijri_1 = (TextView) findViewById(R.id.tv_date_hijri_1);
        tv_date_hijri_2 = (TextView) findViewById(R.id.tv_date_hijri_2);
        tv_date_hijri_3 = (TextView) findViewById(R.id.tv_date_hijri_3);
        tv_timezone = (TextView) findViewById(R.id.tv_timezone);

        tv_fajr = (TextView) findViewById(R.id.tv_main_fajr);
        tv_shorouq = (TextView) findViewById(R.id.tv_main_shorouq);
        tv_dohr = (TextView) findViewById(R.id.tv_main_dohr);
        tv_asr = (TextView) findViewById(R.id.tv_main_asr);
        tv_maghrib = (TextView) findViewById(R.id.tv_main_maghrib);
        tv_ishaa = (TextView) findViewById(R.id.tv_main_ishaa);

        tv_time_fajr = (TextView) findViewById(R.id.tv_time_fajr);
        tv_time_shrouk = (TextView) findViewById(R.id.tv_time_shorok);
        tv_time_dohr = (TextView) findViewById(R.id.tv_time_duhr);
        tv_time_asr = (TextView) findViewById(R.id.tv_time_asr);
        tv_time_maghrib = (TextView) findViewById(R.id.tv_time_maghrib);
        tv_time_ichaa = (TextView) findViewById(R.id.tv_time_ichaa);
        time_next_prayer = (TextView) findViewById(R.id.time_next_prayer);
        next_prayer_name = (TextView) findViewById(R.id.next_prayer_name);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);


        // update() touches views, so the broadcast handler hands the redraw to the UI thread
        // through runOnUiThread.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Utils.logd("MainActivity:onReceive");
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        };


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Attaches a plain-text send intent to the share action provider, so the toolbar share
        // button offers the app name as subject and shareBody as text.
        final MenuItem item = menu.findItem(R.id.menu_item_share);
        ShareActionProvider myShare = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        myShare.setShareIntent(intent);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the settings item is handled here. Any other id falls through to the superclass,
        // which returns its own result.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, MainSettingActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each known drawer id opens one screen or dialog. Unknown ids do nothing, but the drawer
        // still closes below.
        if (id == R.id.nav_mosquee) {
            Intent intent = new Intent(this, NearbyMosque.class);
            startActivity(intent);
        } else if (id == R.id.nav_compass) {
            Intent intent = new Intent(this, Compass.class);
            startActivity(intent);
        } else if (id == R.id.nav_calendar) {
            Intent intent = new Intent(this, Calendar_prayers.class);
            startActivity(intent);
        } else if (id == R.id.nav_download_adan) {
            Intent intent = new Intent(this, AdanDownloader.class);
            startActivity(intent);
        } else if (id == R.id.nav_duaa) {
            Intent intent = new Intent(this, AdkarActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_quran) {
            Intent intent = new Intent(this, MainActivityCoran.class);
            startActivity(intent);
        } else if (id == R.id.nav_rate) {
            new RateDialog(this);
        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        }

        // The drawer closes for every item, and returning true marks the chosen item as selected
        // in the NavigationView.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public Heure getNextPrayer(Prayers prayers) {
        // Maps the upcoming index to its Heure. Shurok is never returned, so the countdown only
        // tracks the five prayers, and any other index gives null.
        switch (prayers.getNextPrayer()) {
            case 0:
                return prayers.Fajr();
            case 1:
                return prayers.Duhr();
            case 2:
                return prayers.Asr();
            case 3:
                return prayers.Maghrib();
            case 4:
                return prayers.Ichaa();
        }
        return null;
    }

    public Heure getLastPrayer(Prayers prayers) {
        // Maps the same index to the prayer before it and wraps around: when Fajr (0) is next, the
        // previous one is Ichaa. All times come from the same Prayers object, so they are times on
        // that object's day.
        switch (prayers.getNextPrayer()) {
            case 0:
                return prayers.Ichaa();
            case 1:
                return prayers.Fajr();
            case 2:
                return prayers.Duhr();
            case 3:
                return prayers.Asr();
            case 4:
                return prayers.Maghrib();
        }
        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        RootApplication.refreshLang();
        tv_fajr.setTypeface(face);
        tv_shorouq.setTypeface(face);
        tv_dohr.setTypeface(face);
        tv_asr.setTypeface(face);
        tv_maghrib.setTypeface(face);
        tv_ishaa.setTypeface(face);
        Utils.logd("#### MainAcivity: OnResume");
        // Order of checks: without a stored language only the language dialog shows, and without a
        // city only the location screen opens. Prayer times, alarms and the geocoder start only
        // when both exist, so a fresh install reaches update() after the two setup steps.
        if (!Prefs.isExist("perf_lang")) {
            new LanguageDialog(this).show();
        } else if (!Prefs.isExistId(R.string.location_key_city_id)) {

            Intent intent = new Intent(this, LocationActivity.class);
            startActivity(intent);
        } else {
            Utils.logd("onResume new WaitingAlarmUpdate().execute();");


            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
            // With a city stored, the alarms are rebuilt and the repeating alarm is set again on
            // every resume, on the main thread.
            Alarm.updateAll(this);
            Alarm.setRepeatAlarm(this);
            // A new handler and runnable replace the old ones on each resume. onStop removes the
            // pending callback of the current pair.
            handler = new Handler();
            runnableCode = new Runnable() {
                @Override
                public void run() {
                    // Once an address is known the runnable returns without posting itself again,
                    // which ends the 30-second retry loop.
                    if (adresse != null)
                        return;
                    Utils.logd("###> runnableCode");
                    geo = new excuteGeoCoder().execute();
                    handler.postDelayed(runnableCode, 30000);
                }
            };
            // The first lookup runs 10 seconds after resume and retries follow every 30 seconds.
            // For example: lookups at 10 s, 40 s, 70 s, until one succeeds.
            handler.postDelayed(runnableCode, 10000);

        }

    }


    public void RateMe() {
        long nowTimeInMillis = Calendar.getInstance().getTimeInMillis();


        // Checks at most once per 24 hours (86400000 ms = 24*60*60*1000). If the last check was 23
        // hours ago, the method returns here without changing anything.
        if (nowTimeInMillis - Prefs.getPrefLongId(R.string.rate_show_time_key) < 86400000) {
            Utils.logd("MainActivity: show less than day");
            return;
        }
        // The time is stored before the other checks, so a check that shows no dialog (offline, or
        // too early) still waits another full day.
        Prefs.setPrefLongId(R.string.rate_show_time_key, nowTimeInMillis);
        if (Prefs.getPrefStringId(R.string.rate_state_key).equals(RateDialog.later_state)) {
            if (Utils.isOnline(this)) {
                // Days since "later" was chosen, as a float so part days count. For example, 4.5
                // days gives dayCount 4.5 < 5 and no dialog, while 6 days shows it, unless the
                // activity is finishing.
                float dayCount = (nowTimeInMillis - Prefs.getPrefLongId(R.string.rate_later_time_key)) / (24 * 60 * 60 * 1000f);

                if (dayCount >= 5) {
                    if (!this.isFinishing())
                        new RateDialog(this);
                } else {
                    Utils.logd("MainActivity: Rate dayCount:" + dayCount);
                }
            } else {

                Utils.logd("MainActivity: Rate is not online");
            }
        } else {

            Utils.logd("MainActivity: Rate not for later");
        }
    }

    public void update() {
        Utils.logd("########## update() ##########");
        // Drawing today clears the day offset, so the previous/next buttons count from today
        // again. It also clears the address, so the geocoder loop started in onResume keeps
        // looking.
        adresse = null;
        offset = 0;
        // The Duhr label reads as Jumua on Fridays in the device's time zone, including for days
        // reached with the offset buttons, because setPrayer does not reset it.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
            tv_dohr.setText(getString(R.string.jumua_main));
        else
            tv_dohr.setText(getString(R.string.dhuhr));
        // Without a stored location nothing below runs. The prayer rows keep their old text and
        // the countdown is not started.
        if (Prefs.getPrefLocation() == null) {
            return;
        }
        Prayers prayers = new Prayers();
        nextPrayerID = prayers.getNextPrayer();
        nextprayer = getNextPrayer(prayers);
        lastprayer = getLastPrayer(prayers);
        // setBgPrayer calls getNextPrayer again on the same object, so the highlight matches
        // nextPrayerID.
        setBgPrayer(prayers);

        time_next_prayer.setText(nextprayer.toString());

        tv_time_fajr.setText(prayers.Fajr().toString());
        tv_time_shrouk.setText(prayers.Shurok().toString());
        tv_time_dohr.setText(prayers.Duhr().toString());
        tv_time_asr.setText(prayers.Asr().toString());
        tv_time_maghrib.setText(prayers.Maghrib().toString());
        tv_time_ichaa.setText(prayers.Ichaa().toString());

        // Offset 0 means today, matching the offset reset above.
        setDateGre(0);
        setDateHijri(0);
        setLocation();
        // Starts the one-second countdown tick, which reads nextprayer and lastprayer set above.
        setRestTime();
    }

    /**
     * Days away from today chosen with the previous/next buttons. update() draws today and sets it
     * back to 0; onRefresh reuses it.
     */
    int offset = 0;

    public void setPrayer(int day_offset) {
        Utils.logd("setPrayer:" + day_offset);
        // Builds the times for the day that is day_offset days from today. Only the displayed
        // times and dates change: nextprayer, lastprayer and the row highlight keep describing
        // today, so the countdown is unaffected.
        Prayers prayers = new Prayers(true, day_offset);
        prayers.getNextPrayer();
        Heure heure = getNextPrayer(prayers);
        // Shows the prayer at the upcoming index on the chosen day. For example, with Asr next
        // today and offset 1, this shows tomorrow's Asr time.
        time_next_prayer.setText(heure.toString());

        tv_time_fajr.setText(prayers.Fajr().toString());
        tv_time_shrouk.setText(prayers.Shurok().toString());
        tv_time_dohr.setText(prayers.Duhr().toString());
        tv_time_asr.setText(prayers.Asr().toString());
        tv_time_maghrib.setText(prayers.Maghrib().toString());
        tv_time_ichaa.setText(prayers.Ichaa().toString());

        setDateGre(day_offset);
        setDateHijri(day_offset);
    }


    public void setBgPrayer(Prayers prayers) {
        // Clears the five prayer rows before one is highlighted. The Shurok row is never cleared
        // or highlighted.
        rl_fajr.setBackgroundResource(0);
        rl_duhr.setBackgroundResource(0);
        rl_asr.setBackgroundResource(0);
        rl_maghrib.setBackgroundResource(0);
        rl_ichaa.setBackgroundResource(0);
        next_prayer_name.setTypeface(face);

        // Exactly one row gets the highlight drawable and the name label, picked by the upcoming
        // index. Any other index leaves all rows cleared and the name unchanged.
        switch (prayers.getNextPrayer()) {
            case 0:
                next_prayer_name.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.fajr)));
                rl_fajr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_prayer_time));
                break;
            case 1:
                next_prayer_name.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.dhuhr)));
                rl_duhr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_prayer_time));
                break;

            case 2:
                next_prayer_name.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.asr)));
                rl_asr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_prayer_time));
                break;
            case 3:
                next_prayer_name.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.maghrib)));


                rl_maghrib.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_prayer_time));
                break;
            case 4:
                next_prayer_name.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.ichaa)));
                rl_ichaa.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_prayer_time));
                break;


        }
    }

    public void onNextDay(View view) {
        // offset has no bound in either direction. For example, next, next, previous gives offset
        // 1 and shows tomorrow.
        offset++;
        setPrayer(offset);

    }

    public void onPreDay(View view) {
        offset--;
        setPrayer(offset);

    }

    public void setRestTime() {
        // Each call creates a new main-thread handler and posts the first tick at once. The
        // runnable then reposts itself every second until onStop removes it.
        handler_resttime = new Handler();

        runnable_resttime = new Runnable() {
            @Override
            public void run() {

                if (nextprayer != null) {
                    updateRestTime();
                }
                // The repost happens even while nextprayer is null, so the tick keeps running and
                // picks up the prayers once update() sets them.
                handler_resttime.postDelayed(runnable_resttime, 1 * 1000);
            }
        };
        handler_resttime.post(runnable_resttime);
    }

    public void updateRestTime() {

        long currentTimeMillis = System.currentTimeMillis();
        // Both targets are built as today's date with the prayer's hour and minute and zero
        // seconds. The milliseconds are left as they were in currentTimeMillis.
        Calendar C_nextprayer = Calendar.getInstance();
        C_nextprayer.setTimeInMillis(currentTimeMillis);
        C_nextprayer.set(Calendar.HOUR_OF_DAY, nextprayer.getHeure());
        C_nextprayer.set(Calendar.MINUTE, nextprayer.getMinute());
        C_nextprayer.set(Calendar.SECOND, 0);

        Calendar C_lastprayer = Calendar.getInstance();
        C_lastprayer.setTimeInMillis(currentTimeMillis);
        C_lastprayer.set(Calendar.HOUR_OF_DAY, lastprayer.getHeure());
        C_lastprayer.set(Calendar.MINUTE, lastprayer.getMinute());
        C_lastprayer.set(Calendar.SECOND, 0);

        // A next-prayer time already past today must be tomorrow's. For example, at 21:00 with
        // Fajr at 04:30 the target becomes tomorrow 04:30 and 7 h 30 min remain.
        if (C_nextprayer.compareTo(Calendar.getInstance()) == -1) {
            C_nextprayer.add(Calendar.DAY_OF_YEAR, 1);
        }


        // Remaining time until the next prayer and elapsed time since the previous one. The
        // elapsed time is negative when the previous prayer's time today is still ahead, as when
        // Ichaa is the previous prayer before dawn.
        long new_rest_time = C_nextprayer.getTimeInMillis() - currentTimeMillis;
        long pass_rest_time = currentTimeMillis - C_lastprayer.getTimeInMillis();

        // Seconds are taken from the remaining time before the recompute below, which changes only
        // the fields and not this local value.
        int seconds = (int) (new_rest_time / 1000) % 60;  // from ms
        // A remaining time of at least 23:59:59 only happens in the first second after the next
        // prayer begins: at 12:30:00.5 with Duhr at 12:30, the target rolls to tomorrow and
        // 86399500 ms remain. That is the signal to recompute the next and previous prayer. The
        // window is one second wide, which is the tick period. The values computed above still
        // describe the old prayer, so the countdown changes on the next tick.
        if (new_rest_time >= 86399000 /* 23:59:59 */) {

            Prayers prayers = new Prayers();
            nextPrayerID = prayers.getNextPrayer();

            nextprayer = getNextPrayer(prayers);
            lastprayer = getLastPrayer(prayers);
            setBgPrayer(prayers);
            time_next_prayer.setText(nextprayer.toString());
        }


        // Within 20 minutes after the previous prayer, elapsed time is shown instead of a
        // countdown. For example, with Asr at 15:30 and now at 15:42:10, the elapsed time is
        // 730000 ms and the text is "+0:12:10".
        if ((new_rest_time == 0) ||
                (pass_rest_time >= 0 && pass_rest_time < 20 * 60 * 1000 /* min 20 */)) {
            int seconds2 = (int) (pass_rest_time / 1000) % 60;
            int minuts2 = (int) ((pass_rest_time / (1000 * 60)) % 60);
            int hours2 = (int) ((pass_rest_time / (1000 * 60 * 60)) % 24);

            // The digits are formatted with the locale stored under local_number_key, so the digit
            // style follows that preference. The hours wrap at 24.
            String token = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "+%d:%02d:%02d",
                    hours2, minuts2, seconds2);

            rest_time.setText(token);

            rest_time.setTextColor(getResources().getColor(R.color.color_rest_time_main_after));

        } else {

            // Otherwise the remaining time is shown. For example, 3930000 ms gives hours 1,
            // minutes 5, seconds 30, and the text "-1:05:30".
            int minuts = (int) ((new_rest_time / (1000 * 60)) % 60);
            int hours = (int) ((new_rest_time / (1000 * 60 * 60)) % 24);

            String token = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "-%d:%02d:%02d",
                    hours, minuts, seconds);

            rest_time.setText(token);

            // Under five minutes left (300000 ms), the countdown switches to the "before" color;
            // at five minutes or more it uses the normal color.
            if (new_rest_time < 5 * 60 * 1000 /* min 5 */)
                rest_time.setTextColor(getResources().getColor(R.color.color_rest_time_main_before));
            else
                rest_time.setTextColor(getResources().getColor(R.color.color_rest_time_main));

        }

    }


    public void setLocation() {
        // Reads the stored location into the field that the geocoder task later uses for its
        // coordinates, and returns early when there is none.
        String lang = Prefs.getPrefString("perf_lang");
        location = Prefs.getPrefLocation();
        if (location == null) {
            return;
        }
        // The time zone label comes from the stored location's timezone through Utils.getGTM.
        tv_timezone.setText(Utils.getGTM(location.getTimezone()));
        if (lang.contains("ar")) {
            tv_city.setTypeface(face);
            tv_country.setTypeface(face);
        }

        tv_city.setText(ArabicUtilities.reshapeSentence(location.getCityName()));
        // The country label always comes from the country_name string resource, not from the
        // stored location.
        tv_country.setText(ArabicUtilities.reshapeSentence(getString(R.string.country_name)));
    }

    /**
     * The stored Hijri offset is passed to the calendar. get(Calendar.MONTH) is used directly as an
     * index into hijri_months, so it is treated as 0-based. In Arabic the day and year swap views
     * compared with other languages.
     */
    public void setDateHijri(int day_offset) {
        String lang = Prefs.getPrefString("perf_lang");

        Calendar day = Calendar.getInstance();
        // The day offset is applied to the Gregorian day before conversion, so the previous/next
        // buttons move the Hijri date in step with the Gregorian one.
        day.add(Calendar.DAY_OF_YEAR, day_offset);
        HijriCalendar hijriCalendar = new HijriCalendar(day, Prefs.getPrefIntId(R.string.time_hijri_offset));
        String[] mois_hijri = getResources().getStringArray(R.array.hijri_months);
        // The year is unpadded and the day is padded to two digits. Both use the digit locale
        // stored under local_number_key.
        String Year = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", hijriCalendar.get(Calendar.YEAR));
        String Month = mois_hijri[hijriCalendar.get(Calendar.MONTH)];
        String Day = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d", hijriCalendar.get(Calendar.DAY_OF_MONTH));

        // Only in Arabic does the month get the Arabic typeface and reshaping, and the day and
        // year trade views.
        if (lang.contains("ar")) {

            tv_date_hijri_3.setText(Day);
            tv_date_hijri_2.setTypeface(face);
            tv_date_hijri_2.setText(ArabicUtilities.reshapeSentence(Month));
            tv_date_hijri_1.setText(Year);

        } else {
            tv_date_hijri_1.setText(Day);
            tv_date_hijri_2.setText(Month);
            tv_date_hijri_3.setText(Year);
        }
    }

    public void onAdjustHijri(View v) {
        // The dialog receives this activity as its RefreshInterface. When it calls back, onRefresh
        // redraws the Hijri date with the new stored offset.
        new AdjustHijriDialog(this).setRefreshInterface(this);
    }

    /**
     * DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives an index 0–6 into week_days_code.
     * digit_month holds the 0-based month (January = 0).
     */
    public void setDateGre(int day_offset) {
        String lang = Prefs.getPrefString("perf_lang");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, day_offset);
        // The "%02d" pattern leaves a four-digit year unchanged, and only the digit locale affects
        // it.
        String Year = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d", day.get(Calendar.YEAR));
        int digit_month = day.get(Calendar.MONTH);
        String Day = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", day.get(Calendar.DAY_OF_MONTH));
        int digit_day_in_week = day.get(Calendar.DAY_OF_WEEK) - 1;

        String[] mois_gre = getResources().getStringArray(R.array.gregorian_months);
        String[] day_in_week = getResources().getStringArray(R.array.week_days_code);

        // In Arabic the order runs weekday, day, month, year from tv_date_gr_4 down to
        // tv_date_gr_1, with the weekday and month reshaped. Otherwise the weekday starts at
        // tv_date_gr_1.
        if (lang.contains("ar")) {
            tv_date_gr_4.setTypeface(face);
            tv_date_gr_4.setText(ArabicUtilities.reshapeSentence(day_in_week[digit_day_in_week]));
            tv_date_gr_3.setText(Day);
            tv_date_gr_2.setTypeface(face);
            tv_date_gr_2.setText(ArabicUtilities.reshapeSentence(mois_gre[digit_month]));
            tv_date_gr_1.setText(Year);
        } else {

            tv_date_gr_1.setText(day_in_week[digit_day_in_week]);
            tv_date_gr_2.setText(Day);
            tv_date_gr_3.setText(mois_gre[digit_month]);
            tv_date_gr_4.setText(Year);
        }
    }


    /**
     * This and the similar click handlers below each start one screen through an explicit intent,
     * with no extras.
     */
    public void onSetting(View v) {
        Intent intent = new Intent(this, MainSettingActivity.class);
        startActivity(intent);
    }

    public void onCompass(View v) {
        Intent intent = new Intent(this, Compass.class);
        startActivity(intent);
    }


    public void onLocation(View v) {

        Intent intent = new Intent(this, LocationActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Only the Hijri date is redrawn, for the day currently selected with the offset buttons.
        // The times and the Gregorian date do not depend on the Hijri adjustment.
        setDateHijri(offset);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the geocoder retry loop and the countdown tick. onResume restarts both, through
        // update() and a new geocoder handler.
        if (handler != null)
            if (runnableCode != null)
                handler.removeCallbacks(runnableCode);

        if (handler_resttime != null)
            if (runnable_resttime != null)
                handler_resttime.removeCallbacks(runnable_resttime);

        // Matched with the registration in onStart, so the receiver is registered only while the
        // activity is started.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only broadcasts with this action reach the receiver, and each one reruns update().
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("azan.prayer.times.palestine.alarm.BROADCAST_GPS")
        );
    }

    /**
     * Rebuilds the alarms and sets the repeating alarm off the main thread. The runnable it posts
     * to the UI thread has an empty body, and onResume makes these same two Alarm calls directly
     * on the main thread.
     */
    public class WaitingAlarmUpdate extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.logd("onPreExecute:1");
        }

        @Override
        protected Void doInBackground(Void... params) {
            Utils.logd("WaitingAlarmUpdate:1");
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                }
            });
            Utils.logd("WaitingAlarmUpdate:2");
            Alarm.updateAll(MainActivity.this);
            Utils.logd("WaitingAlarmUpdate:3");
            Alarm.setRepeatAlarm(MainActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Utils.logd("WaitingAlarmUpdate:onPostExecute");


        }
    }


    public void onMosquee(View v) {
        Intent intent = new Intent(this, NearbyMosque.class);
        startActivity(intent);
    }

    public void onCalendar(View v) {
        Intent intent = new Intent(this, Calendar_prayers.class);
        startActivity(intent);
    }

    public void onDownload(View v) {
        Intent intent = new Intent(this, AdanDownloader.class);
        startActivity(intent);
    }

    public void onPrayerClick(View v) {
        Intent intent = new Intent(this, ActivateAdhanActivity.class);
        startActivity(intent);
    }

    public void onAdkar(View v) {
        Intent intent = new Intent(this, AdkarActivity.class);
        startActivity(intent);
    }

    public void onCoran(View v) {
        Intent intent = new Intent(this, CoranRecitersList.class);
        startActivity(intent);
    }

    public void onHolyCoran(View v) {
        Intent intent = new Intent(this, MainMushaf.class);
        startActivity(intent);
    }

    public void onCoranMP3(View v) {
        Intent intent = new Intent(this, CoranRecitersList.class);
        startActivity(intent);
    }

    public void onRate(View v) {
        new RateDialog(this);
    }

    public void onTasbih(View v) {
        Intent intent = new Intent(this, TasbihActivity.class);
        startActivity(intent);
    }


    public void onPrayerTmes(View v) {
        Intent intent = new Intent(this, PrayerTimesActivity.class);
        startActivity(intent);
    }

    public void onNames(View v) {
        Intent intent = new Intent(this, NamesOfAllah.class);
        startActivity(intent);
    }

    /**
     * Looks up a place name for the current coordinates on a worker thread and shows and stores it
     * on the main thread. It reads the location field, so setLocation must have run first.
     */
    public class excuteGeoCoder extends AsyncTask<Void, Void, Address> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.logd("=>excuteGeoCoder onPreExecute");
        }

        @Override
        protected Address doInBackground(Void... params) {
            Utils.logd("=>excuteGeoCoder doInBackground");
            String lang = Prefs.getPrefString("perf_lang");

            // The stored city coordinates are the default.
            double lat = location.getLatitude();
            double lon = location.getLongitude();


            // The GPS coordinates are stored as text, and parseDouble needs that text to be a
            // number.
            double lat_gps = Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_lat_gps));
            double lon_gps = Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_lon_gps));
            // A GPS latitude of 0 means that no GPS fix is stored, and then the city coordinates
            // are kept. Any other value replaces both latitude and longitude.
            if (lat_gps != 0) {
                lat = lat_gps;
                lon = lon_gps;
            }

            Utils.logd("==>" + lat + "," + lon);


            // The map lookup is tried first, and the platform geocoder only when it gives nothing.
            // The result is returned, and onPostExecute stores it in the field on the main thread.
            Address found = Utils.getAdressMap(lat, lon, lang);
            if (found == null)
                found = Utils.getAdressGeoCoder(MainActivity.this, lat, lon, lang);
            return found;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            // Runs on the main thread. A null result keeps adresse null, so the retry loop goes
            // on. A non-null one stops it at the next run.
            adresse = address;
            if (adresse != null) {
                tv_city.setText(ArabicUtilities.reshapeSentence(adresse.getLocality()));
                tv_country.setText(ArabicUtilities.reshapeSentence(getString(R.string.country_name)));
                // The found locality replaces the stored city name, so later screens and the next
                // setLocation show it. The country name is always the resource string.
                Prefs.setPrefStringId(R.string.location_key_city_name, adresse.getLocality());
                Prefs.setPrefStringId(R.string.location_key_country_name, getString(R.string.country_name));

                // Rating is considered only after a successful lookup, and RateMe limits itself to
                // one check per day.
                RateMe();
            }
            Utils.logd("=>excuteGeoCoder onPostExecute");
        }
    }
}
