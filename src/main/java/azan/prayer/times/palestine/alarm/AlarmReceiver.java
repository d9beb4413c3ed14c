/*
 * Turns each alarm broadcast into sound, vibration and a notification as the matching preferences
 * ask, then re-arms that kind of alarm so the chain keeps going. The "index" extra picks the
 * preference row, the prayer name and the sound. The location alarm stores the device's last known
 * coordinates and recomputes the prayer alarms. Every other action, the daily repeat and boot
 * among them, re-arms prayers and adkar, and boot also restores the repeating alarms and the
 * next-prayer service.
 */
package azan.prayer.times.palestine.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import azan.prayer.times.palestine.MainActivity;
import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.adkar.AdkarActivity;
import azan.prayer.times.palestine.notification.NotificationServices;
import azan.prayer.times.palestine.ui.dialogs.dialog_dua_after_adan;
import azan.prayer.times.palestine.utils.AudioHelper;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.Utils;

/**
 * Handles the alarms Alarm sets, and the boot.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Indexed by adkar kind, in the same order as Alarm.KINDS.
     */
    private static final int[] ADKAR_TITLES = {R.string.label_adkar_wakeup, R.string.label_adkar_morning,
            R.string.label_adkar_evening, R.string.label_adkar_sleeping};
    /**
     * The sound playing now; a new one stops it.
     */
    static AudioHelper audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // String.valueOf turns a null action into "null", so the equals tests cannot throw and
        // such a broadcast falls to the final branch.
        String action = String.valueOf(intent.getAction());
        // A missing extra counts as 0, which is Fajr for prayers and wake-up for adkar.
        int i = intent.getIntExtra("index", 0);
        if (action.equals(Alarm.ADHAN) || action.equals(Alarm.ALERT)) {
            boolean adhan = action.equals(Alarm.ADHAN);
            // The type string is tested only for the letters it contains: an adhan sounds when it
            // has "a", an alert when it has "s", and both vibrate on "v". Example: "av" plays and
            // vibrates.
            String type = Prefs.getPrefString(Alarm.key(adhan ? "type_adhan" : "alert_type_adhan", i));
            // i may be 5 for Friday's Duhr, which NAMES and SOUNDS both cover.
            String name = context.getString(Alarm.NAMES[i]);
            // An adhan passes the raw "azan1" together with the stored path and source of its
            // sound; an alert passes alertSound() and empty path and source. The volume is the
            // stored int, 0 when unset.
            if (type.contains(adhan ? "a" : "s"))
                play(context, adhan ? "azan1" : alertSound(), Alarm.getInt(Alarm.key(adhan ? "volume_adhan" : "alert_volume_adhan", i)),
                        adhan ? Prefs.getPrefString("athan_sound_path_key_" + Alarm.SOUNDS[i]) : "",
                        adhan ? Prefs.getPrefString("athan_sound_source_key_" + Alarm.SOUNDS[i]) : "");
            if (type.contains("v"))
                Utils.vibrate(context, Utils.vibateType(Prefs.getPrefIntId(adhan ? R.string.vibration_athan_type_key : R.string.alert_vibrate_type_key)));
            if (adhan)
                notify(context, 1, context.getString(R.string.notif_adhan, name), new Intent(context, dialog_dua_after_adan.class));
            else
                notify(context, 2, context.getString(R.string.notif_alert, name, Alarm.getInt(Alarm.key("alert_time_adhan", i))),
                        new Intent(context, MainActivity.class));
            // Each alarm fires once, so the next prayers are armed from here.
            Alarm.updateAll(context);
        } else if (action.equals(Alarm.ADKAR)) {
            String type = Prefs.getPrefStringId(R.string.activate_type_alert_adkar);
            if (type.contains("s"))
                play(context, alertSound(), 10, "", "");
            if (type.contains("v"))
                Utils.vibrate(context, Utils.vibateType(Prefs.getPrefIntId(R.string.alert_vibrate_type_key)));
            // The kind goes to AdkarActivity as its "kind" extra, so the opened list shows just
            // those adhkar.
            notify(context, 3, context.getString(ADKAR_TITLES[i]), new Intent(context, AdkarActivity.class).putExtra("kind", Alarm.KINDS[i]));
            // Only the adkar alarms are re-armed here; the prayer alarms are untouched.
            Alarm.setAlarmAdkars(context);
        } else if (action.equals(Alarm.LOCATION)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location l = null;
            try {
                // Only cached fixes are read, GPS first and then network; no new fix is requested,
                // so the result may be old or null.
                l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (l == null)
                    l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException | IllegalArgumentException e) {
                Utils.logd("AlarmReceiver: " + e);
            }
            // Without a location nothing is stored and no alarms are recomputed.
            if (l == null)
                return;
            Prefs.setPrefStringId(R.string.location_key_city_lat_gps, String.valueOf(l.getLatitude()));
            Prefs.setPrefStringId(R.string.location_key_city_lon_gps, String.valueOf(l.getLongitude()));
            // The prayer times now depend on the new coordinates, so every prayer alarm is
            // recomputed.
            Alarm.updateAll(context);
            // A local broadcast reaches only receivers registered in this app's process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("azan.prayer.times.palestine.alarm.BROADCAST_GPS"));
        } else {
            // the daily repeat and the boot
            Alarm.updateAll(context);
            Alarm.setAlarmAdkars(context);
            // After a reboot the system has dropped every alarm, so the repeating ones are
            // registered again here; the daily tick does not need this because it repeats by
            // itself.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Alarm.setRepeatAlarm(context);
                NotificationServices.start(context, NotificationServices.class);
            }
        }
    }

    /**
     * Raw sounds alert1..alert3 for alert_sound_key 0..2.
     */
    private static String alertSound() {
        // Example: alert_sound_key 1 gives "alert2".
        return "alert" + (Prefs.getPrefIntId(R.string.alert_sound_key) + 1);
    }

    private static void play(Context context, String raw, int volume, String path, String source) {
        // The previous sound is stopped before the next starts, so two alarms never play over each
        // other; the static field lasts only as long as the process.
        if (audio != null)
            audio.cancel();
        audio = new AudioHelper(context, AudioManager.STREAM_ALARM, raw, volume);
        audio.setUriString(path, source);
        audio.play();
    }

    private static void notify(Context context, int id, String text, Intent open) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, Alarm.channel(context, true))
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(text).setAutoCancel(true);
        // Using the notification id as request code keeps the three kinds' content intents apart,
        // and FLAG_UPDATE_CURRENT refreshes extras such as the adkar kind.
        b.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, b.build());
    }
}
