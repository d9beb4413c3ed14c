/*
 * Converts a Gregorian moment to the local date in that Calendar's own time zone, shifts it by
 * whole days, and holds the matching HijrahDate. get answers the subset of Calendar.get fields
 * that callers read.
 */
package azan.prayer.times.palestine.jislamic.hijri;

import java.time.Instant;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;

/**
 * The Hijri (Umm al-Qura, java.time.chrono.HijrahDate) date of a Gregorian day shifted by a number
 * of days. The Calendar passed in is only read.
 */
public class HijriCalendar {

    private final HijrahDate date;

    public HijriCalendar(Calendar gregorian, int dayOffset) {
        // The Calendar's own zone decides which local day the moment falls on; dayOffset 1 gives
        // the Hijri date of the next Gregorian day. HijrahDate.from throws DateTimeException for
        // dates outside the Umm al-Qura range.
        date = HijrahDate.from(Instant.ofEpochMilli(gregorian.getTimeInMillis())
                .atZone(gregorian.getTimeZone().toZoneId()).toLocalDate().plusDays(dayOffset));
    }

    /**
     * Calendar.YEAR gives the Hijri year, Calendar.MONTH the month 0..11 (0 = Muharram) and
     * Calendar.DAY_OF_MONTH (= Calendar.DATE) the day 1..30; any other field gives 0.
     */
    public int get(int field) {
        switch (field) {
            case Calendar.YEAR:
                return date.get(ChronoField.YEAR);
            case Calendar.MONTH:
                // ChronoField months run 1..12, so 1 is subtracted to match Calendar's zero-based
                // months.
                return date.get(ChronoField.MONTH_OF_YEAR) - 1;
            case Calendar.DAY_OF_MONTH:
                return date.get(ChronoField.DAY_OF_MONTH);
        }
        return 0;
    }
}
