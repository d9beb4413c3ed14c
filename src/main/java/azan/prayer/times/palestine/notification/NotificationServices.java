/*
 * A foreground service that keeps one ongoing notification naming the next prayer and its time. A
 * Handler tick rebuilds it every 60 seconds by calling startForeground again with the same id,
 * which updates it in place. onStartCommand drops any pending tick before running one, so repeated
 * starts never create parallel refresh loops. START_STICKY asks the system to recreate the service
 * after it is killed.
 */
package azan.prayer.times.palestine.notification;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import azan.prayer.times.palestine.MainActivity;
import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.alarm.Alarm;
import azan.prayer.times.palestine.prayers.Heure;
import azan.prayer.times.palestine.prayers.Prayers;
import azan.prayer.times.palestine.utils.Utils;

import java.util.Calendar;

/**
 * Foreground service whose ongoing notification names the next prayer and its time, refreshed
 * every minute.
 */
public class NotificationServices extends Service {

    /**
     * Created on the thread that builds the service, the main thread, so ticks run there.
     */
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Each tick is scheduled 60 s after the previous refresh, not on minute boundaries, so
            // the shown time can lag by up to a minute.
            handler.postDelayed(this, 60000);
        }
    };

    /**
     * Starts a service in the foreground; a start refused in the background is only logged.
     */
    public static void start(Context context, Class<? extends Service> service) {
        try {
            // After startForegroundService, the service must call startForeground soon;
            // onStartCommand does this at once through tick.run().
            context.startForegroundService(new Intent(context, service));
        } catch (IllegalStateException e) {
            Utils.logd("start service: " + e);
        }
    }

    /**
     * "Next prayer: Dhuhr 12:30" (after Ichaa, tomorrow's Fajr).
     */
    public static String nextPrayer(Context context) {
        // getNextPrayer gives an index 0..4; Alarm.next finds its next moment, which is tomorrow's
        // Fajr once tonight's Ichaa has passed.
        int n = new Prayers().getNextPrayer();
        Calendar c = Alarm.next(Calendar.getInstance(), n, false);
        // The Calendar's hour and minute are rebuilt into a Heure, so the time follows the same
        // 12/24-hour and digit preferences.
        return context.getString(R.string.label_next_prayer) + " " + context.getString(Alarm.NAMES[n]) + " "
                + new Heure(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tick);
        tick.run();
        return START_STICKY;
    }

    protected void refresh() {
        // Id 4 stays apart from AlarmReceiver's ids 1..3.
        startForeground(4, new NotificationCompat.Builder(this, Alarm.channel(this, false))
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(nextPrayer(this)).setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick, so no refresh runs after the service is gone.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; nothing can bind to it.
        return null;
    }
}
