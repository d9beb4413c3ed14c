/*
 * Robolectric tests of scheduling. They check which alarms exist, and when they fire, after the
 * main screen starts, after Alarm.updateAll or Alarm.setAlarmAdkars, and after settings screens
 * are left. They also check what AlarmReceiver does when an alarm's saved Intent is delivered by
 * hand. Alarms are found by their PendingIntent's request code, and their times are compared as
 * minutes of the day against Prayers computed for the same date. Further tests cover the
 * foreground services and widget after a language is chosen, and the refresh of coordinates and
 * shown times when the location alarm runs.
 */
package azan.prayer.times.palestine.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.times.palestine.MainActivity;
import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.adkar.AdkarActivity;
import azan.prayer.times.palestine.notification.NotificationServices;
import azan.prayer.times.palestine.prayers.Heure;
import azan.prayer.times.palestine.prayers.Prayers;
import azan.prayer.times.palestine.ui.dialogs.LanguageDialog;
import azan.prayer.times.palestine.ui.dialogs.LocationUpdateDialog;
import azan.prayer.times.palestine.ui.dialogs.dialog_dua_after_adan;
import azan.prayer.times.palestine.ui.settings.activities.ActivateAdhanActivity;
import azan.prayer.times.palestine.ui.settings.activities.AdkarsSettingActivity;
import azan.prayer.times.palestine.widget.AthanWidget;
import azan.prayer.times.palestine.widget.AthanWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Returns the first scheduled alarm whose PendingIntent has the given request code, or null if
     * there is none. That makes alarm(code) also serve as an is-scheduled check.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(int code) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() == code)
                return a;
        return null;
    }

    /**
     * Returns the alarm's trigger time in the default zone. It throws NullPointerException when no
     * alarm has that code, so callers must know one exists.
     */
    private Calendar day(int code) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm(code).triggerAtTime);
        return c;
    }

    /** Minutes of day of the alarm. */
    private int at(int code) {
        // For example, an alarm at 04:27 gives 4 * 60 + 27 = 267. The date is dropped, which is
        // why updateAllRules checks the day of month separately.
        return day(code).get(Calendar.HOUR_OF_DAY) * 60 + day(code).get(Calendar.MINUTE);
    }

    /**
     * Puts a computed prayer time in the same minutes-of-day form, so it compares directly with
     * at().
     */
    private static int min(Heure h) {
        return h.getHeure() * 60 + h.getMinute();
    }

    /**
     * Runs AlarmReceiver on the Intent saved in that alarm's PendingIntent, as delivery of the
     * alarm would. Returns the notification then posted under the given id, or null if none was
     * posted.
     */
    private Notification fire(int code, int id) {
        new AlarmReceiver().onReceive(app, shadowOf(alarm(code).operation).getSavedIntent());
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private void stored() {
        // The language and city id that tests opening MainActivity store first.
        prefs.edit().putString("perf_lang", "en").putString("location_key_city_id", "1").commit();
    }

    @Test
    public void mainScreenSchedulesAlarmsFromSettings() {
        stored();
        // With Fajr's adhan switched off, code 0 must be absent, while code 10, which
        // receiverFollowsTypes fires as the Fajr alert, must still exist.
        prefs.edit().putBoolean("activate_adhan_fajr_key", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(alarm(0));
        assertNotNull(alarm(10));
        assertNotNull(alarm(20));
        // Maghrib is compared with Prayers for the same day the alarm was set for, so the check
        // holds on whatever date it lands.
        assertEquals(min(new Prayers(day(3)).Maghrib()), at(3));
        // By default code 21 repeats hourly. locationUpdate shows a dialog choice that changes
        // this to 30 minutes.
        assertEquals(60 * 60000L, alarm(21).interval);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .containsAll(List.of("android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS")));
        // After the location alarm is cancelled, a BOOT_COMPLETED broadcast must bring it back.
        Alarm.cancelAlarmLocation(app);
        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarm(21));
    }

    @Test
    public void updateAllRules() {
        prefs.edit().putBoolean("activate_alert_adhan_jumoua_key", true).commit();
        // Calling updateAll at 23:59 must put the Fajr alarm on the next day, a Friday, with code
        // 10 exactly 5 minutes earlier.
        Calendar thursday = new GregorianCalendar(2025, Calendar.JUNE, 12, 23, 59);
        Prayers friday = new Prayers(new GregorianCalendar(2025, Calendar.JUNE, 13));
        Alarm.updateAll(app, thursday);
        assertEquals(min(friday.Fajr()), at(0));
        assertEquals(13, day(0).get(Calendar.DAY_OF_MONTH));
        assertEquals(at(0) - 5, at(10));
        // On that Friday no alarm exists under code 1. Code 11 must fire 15 minutes before Duhr,
        // since the jumoua alert key is on, and code 2 at Asr itself.
        assertNull(alarm(1));
        assertEquals(min(friday.Duhr()) - 15, at(11));
        assertEquals(min(friday.Asr()), at(2));
    }

    @Test
    public void receiverFollowsTypes() {
        Alarm.updateAll(app, new GregorianCalendar(2025, Calendar.JUNE, 12, 0, 0));
        // ShadowMediaPlayer needs a MediaInfo for each data source it plays. These give the two
        // raw sounds a duration of 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://azan.prayer.times.palestine/raw/azan1")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://azan.prayer.times.palestine/raw/alert3")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Pass j = 0 covers the Fajr adhan types a, v and av, fired from code 0 and posted as
        // notification 1. Pass j = 1 covers the alert types s, v and sv, from code 10 as
        // notification 2. Sound must play exactly when the type contains a or s, and vibration
        // must run exactly when it contains v.
        for (int j = 0; j < 2; j++)
            for (String type : j == 0 ? new String[]{"a", "v", "av"} : new String[]{"s", "v", "sv"}) {
                prefs.edit().putString(j == 0 ? "activate_type_adhan_fajr_key" : "activate_alert_type_adhan_fajr_key", type).commit();
                // Clearing the receiver's static player and the vibrator state keeps one round's
                // sound or vibration from satisfying the next round's checks.
                AlarmReceiver.audio = null;
                ShadowVibrator.reset();
                Notification n = fire(j == 0 ? 0 : 10, j + 1);
                assertEquals(type, type.contains(j == 0 ? "a" : "s"), AlarmReceiver.audio != null && AlarmReceiver.audio.getMediaPlayer().isPlaying());
                assertEquals(type, type.contains("v"), shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
                assertEquals(j == 0 ? "Time for Fajr prayer" : "Fajr in 5 minutes", n.extras.getString(Notification.EXTRA_TITLE));
                if (j == 0)
                    assertEquals(dialog_dua_after_adan.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            }
    }

    @Test
    public void alarmClockSwitchReschedules() throws Exception {
        // USE_EXACT_ALARM must be declared in the manifest. With exact alarms allowed, tapping
        // alarm_clock must store its mode and reschedule code 0 as an alarm-clock alarm that
        // carries AlarmClockInfo.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains("android.permission.USE_EXACT_ALARM"));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ActivateAdhanActivity a = Robolectric.buildActivity(ActivateAdhanActivity.class).setup().get();
        assertNull(alarm(0));
        a.findViewById(R.id.alarm_clock).performClick();
        assertTrue(prefs.getBoolean("adhan_alarm_clock_mode_key", false));
        assertNotNull(alarm(0).getAlarmClockInfo());
    }

    @Test
    public void servicesAndWidgetAfterLanguage() {
        prefs.edit().putString("location_key_city_id", "1").commit();
        // Adding a widget alone must start AthanWidgetService. That Intent is taken off the queue
        // here, so the loop below sees only the later starts.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AthanWidget.class, R.layout.widget_athan);
        assertEquals(AthanWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class).setup();
        ((LanguageDialog) ShadowDialog.getLatestDialog()).onItemClick(null, null, 1, 1);
        for (Class<? extends Service> c : java.util.List.of(NotificationServices.class, AthanWidgetService.class)) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(c.getName(), started.getComponent().getClassName());
            // Each service is created and started by hand. Its foreground notification title must
            // begin with "Next prayer: " and the name of the prayer that Prayers reports as next.
            Service s = Robolectric.buildService(c, started).create().startCommand(0, 1).get();
            String title = shadowOf(s).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
            assertTrue(title, title.startsWith("Next prayer: " + app.getString(Alarm.NAMES[new Prayers().getNextPrayer()])));
        }
        // The widget text must start with Fajr and end with Isha, each name followed by two spaces
        // and today's time from Prayers.
        String times = ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.widget_times)).getText().toString();
        assertTrue(times, times.startsWith("Fajr  " + new Prayers().Fajr()) && times.endsWith("Isha  " + new Prayers().Ichaa()));
    }

    @Test
    public void adkarRemindersAndNotification() {
        Calendar day = new GregorianCalendar(2025, Calendar.JUNE, 12, 0, 0);
        Prayers p = new Prayers(day);
        Alarm.setAlarmAdkars(app, day);
        // With default settings: code 30 fires at 05:00, 31 ten minutes after Fajr, 32 fifteen
        // minutes after Asr, and 33 at 22:00.
        assertEquals(5 * 60, at(30));
        assertEquals(min(p.Fajr()) + 10, at(31));
        assertEquals(min(p.Asr()) + 15, at(32));
        assertEquals(22 * 60, at(33));
        // Firing code 31 posts notification 3, which opens AdkarActivity with kind morning.
        Intent open = shadowOf(fire(31, 3).contentIntent).getSavedIntent();
        assertEquals(AdkarActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("morning", open.getStringExtra("kind"));
        // Turning off only the morning reminder removes code 31 and keeps 32. Turning off
        // adkars_key_active then removes 30 and 32 as well.
        prefs.edit().putBoolean("adkars_key_active_morning", false).commit();
        Alarm.setAlarmAdkars(app, day);
        assertNull(alarm(31));
        assertNotNull(alarm(32));
        prefs.edit().putBoolean("adkars_key_active", false).commit();
        Alarm.setAlarmAdkars(app, day);
        assertNull(alarm(30));
        assertNull(alarm(32));
    }

    @Test
    public void adkarSettingsSetRemindersOnLeaving() {
        // Leaving the screen after setting the morning bar to 20 must store 20 and move code 31 to
        // 20 minutes after Fajr on the alarm's own day. A second visit that toggles activation off
        // must remove codes 30 to 33.
        ActivityController<AdkarsSettingActivity> c = Robolectric.buildActivity(AdkarsSettingActivity.class).setup();
        ((SeekBar) c.get().findViewById(R.id.seekBar_time_morning)).setProgress(20);
        c.pause().stop();
        assertEquals(20, prefs.getInt("adkars_key_morning_minute", 0));
        assertEquals(min(new Prayers(day(31)).Fajr()) + 20, at(31));
        c = Robolectric.buildActivity(AdkarsSettingActivity.class).setup();
        c.get().findViewById(R.id.checkactivate).performClick();
        c.pause().stop();
        for (int k = 30; k < 34; k++)
            assertNull(alarm(k));
    }

    @Test
    public void locationUpdate() {
        stored();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView fajr = main.findViewById(R.id.tv_time_fajr);
        String before = fajr.getText().toString();
        // Choosing row 1 of the location dialog must shorten code 21's interval to 30 minutes.
        new LocationUpdateDialog(main).onItemClick(null, null, 1, 1);
        assertEquals(30 * 60000L, alarm(21).interval);
        Location gaza = new Location(LocationManager.GPS_PROVIDER);
        gaza.setLatitude(31.5);
        gaza.setLongitude(34.2);
        // The GPS location placed in the shadow LocationManager is what the receiver reads when
        // code 21's Intent is delivered. Idling the main looper then runs the work the receiver
        // posted.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gaza);
        new AlarmReceiver().onReceive(app, shadowOf(alarm(21).operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Coordinates are stored as strings, and the Fajr text must change to the value Prayers
        // now computes.
        assertEquals("31.5", prefs.getString("location_key_city_lat_gps", ""));
        assertEquals("34.2", prefs.getString("location_key_city_lon_gps", ""));
        assertEquals(new Prayers().Fajr().toString(), fajr.getText().toString());
        assertNotEquals(before, fajr.getText().toString());
        // Tapping activate in a new location dialog removes code 21, and starting MainActivity
        // again must not bring it back.
        new LocationUpdateDialog(main).findViewById(R.id.checkactivate).performClick();
        assertNull(alarm(21));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(alarm(21));
    }
}
