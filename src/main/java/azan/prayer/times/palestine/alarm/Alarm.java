package azan.prayer.times.palestine.alarm;

import android.content.Context;

public class Alarm {
    public static void updateAll(Context context) {
    }

    public static void setRepeatAlarm(Context context) {
    }

    public static void setRepeatAlarmLocation(Context context) {
    }

    public static void cancelAlarmLocation(Context context) {
    }

    public static void setAlarmAdkars(Context context) {
    }
}
