/*
 * Works out the next moment of each prayer and adhkar reminder from Prayers, and registers each
 * one with AlarmManager as a broadcast to AlarmReceiver. Every alarm is identified by its action
 * plus request code, so arming the same pair again replaces the earlier alarm and passing a null
 * time cancels it; updateAll and setAlarmAdkars may therefore be called as often as needed. Prayer
 * indexes 0..4 select the same prayer in PRAYERS, SOUNDS and NAMES, and index 5 is the Friday row.
 * Times are whole minutes past local midnight, turned into Calendars by day().
 */
package azan.prayer.times.palestine.alarm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import azan.prayer.times.palestine.MainActivity;
import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.prayers.Heure;
import azan.prayer.times.palestine.prayers.Prayers;
import azan.prayer.times.palestine.utils.Prefs;

import java.util.Calendar;

/**
 * Schedules the adhan, alert, adkar, daily and location alarms that AlarmReceiver handles.
 */
public class Alarm {

    /**
     * These action strings are what AlarmReceiver.onReceive branches on; changing one here changes
     * which branch runs.
     */
    static final String ADHAN = "adhan", ALERT = "alert", DAILY = "daily", LOCATION = "location", ADKAR = "adkar";
    /**
     * Key parts and names per prayer: Fajr, Duhr, Asr, Maghrib, Ichaa, Jumu'ah.
     */
    static final String[] PRAYERS = {"fajr", "dohr", "asr", "maghrib", "ishaa", "jumoua"},
            SOUNDS = {"fajr", "dohr", "Asr", "Maghrib", "Isha", "Jomooa"};
    /**
     * Same order as PRAYERS, including index 5, because AlarmReceiver looks names up by the key
     * row index.
     */
    public static final int[] NAMES = {R.string.fajr, R.string.dhuhr, R.string.asr, R.string.maghrib, R.string.ichaa, R.string.jumua_main};
    public static final String[] KINDS = {"wakeup", "morning", "evening", "sleeping"};

    /**
     * The key activate_PART_PRAYER_key, e.g. part "alert_time_adhan".
     */
    static String key(String part, int prayer) {
        // Example: key("alert_time_adhan", 5) gives "activate_alert_time_adhan_jumoua_key".
        return "activate_" + part + "_" + PRAYERS[prayer] + "_key";
    }

    static int getInt(String key) {
        // A missing int preference reads as 0, so an unset alert offset puts the alert at the
        // adhan itself, and an unset adkar hour or minute counts as zero.
        return RootApplication.preferences.getInt(key, 0);
    }

    public static void updateAll(Context context) {
        updateAll(context, Calendar.getInstance());
    }

    /**
     * Request codes: adhan i, alert 10 + i. The intent's "index" is the key row (5 for Friday's
     * Duhr).
     */
    static void updateAll(Context context, Calendar now) {
        boolean clock = Prefs.getPrefBooleanId(R.string.adhan_alarm_clock_mode_key);
        for (int i = 0; i < 5; i++) {
            // next() returns a time strictly after now, so when called from the adhan that just
            // fired it yields the following day's prayer.
            Calendar time = next(now, i, false);
            // The Friday row is chosen from the day of the computed Duhr, not from today: after
            // Thursday's Duhr, the next Duhr falls on Friday and so reads the jumoua keys.
            int k = i == 1 && time.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ? 5 : i;
            set(context, ADHAN, i, k, Prefs.getPrefBoolean(key("adhan", k)) ? time : null, clock);
            // set() has already read the adhan time, so shifting the same Calendar back only moves
            // the alert: Maghrib 18:10 with offset 15 gives 17:55. An alert already in the past is
            // cancelled rather than fired at once.
            time.add(Calendar.MINUTE, -getInt(key("alert_time_adhan", k)));
            set(context, ALERT, 10 + i, k, Prefs.getPrefBoolean(key("alert_adhan", k)) && time.after(now) ? time : null, clock);
        }
    }

    /**
     * Every day at 00:01: updateAll and the adkar reminders (armed now as well); the location
     * updates too while they are on.
     */
    public static void setRepeatAlarm(Context context) {
        // The adkar reminders are armed now as well, not only at the next daily tick.
        setAlarmAdkars(context);
        if (Prefs.getPrefBooleanId(R.string.location_key_active_update))
            setRepeatAlarmLocation(context);
        // day(now, 1, 1) is tomorrow at 00:01; the DAILY action with request code 20 lands in
        // AlarmReceiver's final branch.
        manager(context).setRepeating(AlarmManager.RTC_WAKEUP, day(Calendar.getInstance(), 1, 1).getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pending(context, DAILY, 20, 0));
    }

    public static void setRepeatAlarmLocation(Context context) {
        // The preference is in minutes, multiplied as a long: 30 gives 1,800,000 ms, and the first
        // firing is one interval from now.
        long every = Prefs.getPrefIntId(R.string.location_key_time_update) * 60000L;
        manager(context).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + every, every, pending(context, LOCATION, 21, 0));
    }

    public static void cancelAlarmLocation(Context context) {
        // Cancelling works only because this builds the same action and request code 21 that
        // setRepeatAlarmLocation used.
        manager(context).cancel(pending(context, LOCATION, 21, 0));
    }

    public static void setAlarmAdkars(Context context) {
        setAlarmAdkars(context, Calendar.getInstance());
    }

    /**
     * Request codes 30 + kind; "index" is the kind's index in KINDS.
     */
    static void setAlarmAdkars(Context context, Calendar now) {
        // Request codes 30..33; with the master adkar switch off, all four are cancelled whatever
        // their own switches say.
        for (int k = 0; k < 4; k++)
            set(context, ADKAR, 30 + k, k, Prefs.getPrefBooleanId(R.string.adkars_key_active)
                    && Prefs.getPrefBoolean("adkars_key_active_" + KINDS[k]) ? next(now, k, true) : null, false);
    }

    /**
     * The first time after now, today or a later day, of prayer i (0..4), or of adkar kind i:
     * wake-up and sleeping at their hour, morning after Fajr, evening after Asr.
     */
    public static Calendar next(Calendar now, int i, boolean adkar) {
        // Walks forward a day at a time until a candidate is later than now. Example: at 20:00
        // with Ichaa at 19:30, d = 0 gives today's 19:30, which is not after now, so d = 1 returns
        // tomorrow's Ichaa.
        for (int d = 0; ; d++) {
            // Prayer times shift from day to day, so each day gets its own Prayers.
            Prayers p = new Prayers(day(now, d, 0));
            // Morning and evening add the minute setting to Fajr or Asr; wake-up and sleeping use
            // hour * 60 + minute. Example: Fajr 04:30 (270) with morning minute 20 gives 290,
            // which is 04:50.
            int m = adkar ? getInt("adkars_key_" + KINDS[i] + "_minute")
                    + (i == 1 ? p.Fajr().minutesOfDay() : i == 2 ? p.Asr().minutesOfDay() : getInt("adkars_key_" + KINDS[i] + "_hour") * 60)
                    : new Heure[]{p.Fajr(), p.Duhr(), p.Asr(), p.Maghrib(), p.Ichaa()}[i].minutesOfDay();
            Calendar c = day(now, d, m);
            if (c.after(now))
                return c;
        }
    }

    /**
     * An exact alarm (an alarm clock when clock is on) at time, or the alarm cancelled when null.
     * Without the exact-alarm permission the alarm is inexact.
     */
    private static void set(Context context, String action, int code, int index, Calendar time, boolean clock) {
        // Exactly one branch runs: cancel, inexact, alarm clock or exact.
        AlarmManager am = manager(context);
        PendingIntent pi = pending(context, action, code, index);
        if (time == null) {
            am.cancel(pi);
        } else if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);
        } else if (clock) {
            // This intent only backs the system's alarm-clock display; tapping it opens
            // MainActivity, while the broadcast still goes to pi.
            PendingIntent show = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(time.getTimeInMillis(), show), pi);
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);
        }
    }

    private static PendingIntent pending(Context context, String action, int code, int index) {
        // The request code is not part of the intent, so the "index" extra is the only way the
        // receiver learns which row fired.
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(action).putExtra("index", index);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code
        // and action, so a changed index takes effect when re-armed.
        return PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager manager(Context context) {
        // The application context keeps the AlarmManager lookup independent of the caller's
        // possibly short-lived context.
        return (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The day d days after now at minutes past midnight (more than a day's minutes run on).
     */
    private static Calendar day(Calendar now, int d, int minutes) {
        // Works on a clone, so the caller's now is never changed.
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.DAY_OF_YEAR, d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        // Calendar is lenient by default, so the minute count carries over: 1500 minutes on day d
        // becomes 01:00 on day d + 1.
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * The notification channel id: "alarm" (adhan, alert, adkar) or "service" (next prayer).
     */
    public static String channel(Context context, boolean alarm) {
        String id = alarm ? "alarm" : "service";
        // Runs on every call; creating a channel that already exists updates its name but keeps
        // its importance as the user or first creation set it.
        context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(id,
                context.getString(alarm ? R.string.channel_alarm : R.string.channel_service),
                alarm ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW));
        return id;
    }
}
