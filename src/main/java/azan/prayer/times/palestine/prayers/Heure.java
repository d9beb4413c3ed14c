/*
 * An immutable time of day built from a minute count, normalized into a single day. toString
 * formats it by the user's clock-style and number-locale preferences each time it is called.
 */
package azan.prayer.times.palestine.prayers;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.utils.Prefs;

import java.util.Locale;

/**
 * A time of day: hour 0-23 and minute.
 */
public class Heure {

    private final int heure;
    private final int minute;

    /**
     * From minutes since midnight; values outside one day wrap round (-10 gives 23:50).
     */
    public Heure(int minutesOfDay) {
        // Java's % keeps the sign of the dividend, hence the double modulo: 1500 gives 60, which
        // is 01:00.
        int m = ((minutesOfDay % 1440) + 1440) % 1440;
        heure = m / 60;
        minute = m % 60;
    }

    public int getHeure() {
        return heure;
    }

    public int getMinute() {
        return minute;
    }

    public int minutesOfDay() {
        return heure * 60 + minute;
    }

    /**
     * "HH:mm", in 12-hour form (13:05 gives "01:05") while prayer_time_24_key is off, with the
     * digits of the local_number_key locale.
     */
    @Override
    public String toString() {
        int h = heure;
        if (!Prefs.getPrefBooleanId(R.string.prayer_time_24_key))
            h = h % 12 == 0 ? 12 : h % 12;
        // The preference string becomes the format locale, and Formatter writes %02d with that
        // locale's digits.
        return String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d:%02d", h, minute);
    }
}
