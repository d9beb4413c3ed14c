/*
 * Computes one day's six prayer times as minutes on the local clock. Each constructor turns its
 * date into year, month and day and passes them to compute. compute reads the position, zone,
 * method and madhab from Prefs and finds each time in local mean hours with sunAngleTime, midDay
 * and asrAngle, all built on sunPosition. It then shifts each time to the zone's clock and rounds
 * it into times. The getters and getNextPrayer only read that array, so times never change after
 * construction.
 */
package azan.prayer.times.palestine.prayers;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.utils.Prefs;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Prayer times of one day for the stored location, time zone and daylight saving setting.
 * Astronomy: the sun's declination and equation of time from the usual low-precision formulas
 * (about a minute of accuracy); Fajr and Ichaa at a twilight angle, Shurok and Maghrib at 0.833
 * degrees below the horizon (refraction and the sun's radius, no elevation), Duhr at solar noon,
 * Asr when a shadow is its noon length plus the object's length times the madhab factor.
 */
public class Prayers {

    /**
     * Twilight by "pref_prayer_setting_method": {Fajr angle, Ichaa angle} in degrees below the
     * horizon; for "2" the Ichaa value is minutes after Maghrib.
     * "1" Muslim World League 18 / 17; "2" Umm al-Qura 18.5 / 90 min; "3" Egyptian General
     * Authority of Survey 19.5 / 17.5; "4" ISNA 15 / 15; "5" University of Islamic Sciences,
     * Karachi 18 / 18. Any other value uses "1".
     */
    private static final double[][] METHODS = {{18, 17}, {18.5, 90}, {19.5, 17.5}, {15, 15}, {18, 18}};
    /**
     * Index into METHODS for setting "2"; only this method places Ichaa a fixed interval after
     * Maghrib instead of at an angle.
     */
    private static final int UMM_AL_QURA = 1;
    /**
     * Minute offsets added while time_adjust_prayer_activate is on, in the order of times.
     */
    private static final int[] ADJUST_KEYS = {R.string.time_adjust_prayer_fajr, R.string.time_adjust_prayer_shorok,
            R.string.time_adjust_prayer_duhr, R.string.time_adjust_prayer_asr,
            R.string.time_adjust_prayer_maghrib, R.string.time_adjust_prayer_ichaa};

    /**
     * Fajr, Shurok, Duhr, Asr, Maghrib, Ichaa.
     */
    private final Heure[] times = new Heure[6];

    /**
     * Today, adjusted.
     */
    public Prayers() {
        // Offset 0 is today by the device clock.
        this(true, 0);
    }

    /**
     * The day of date (only read), adjusted.
     */
    public Prayers(Calendar date) {
        // MONTH is zero-based, so one is added to get the month numbering julian expects.
        compute(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH), true);
    }

    /**
     * dayOffset days from today; adjusted adds the time_adjust_prayer_* minutes while
     * time_adjust_prayer_activate is on.
     */
    public Prayers(boolean adjusted, int dayOffset) {
        Calendar day = Calendar.getInstance();
        // Calendar.add carries across month and year ends, so an offset of 1 on the last day of a
        // year lands on the next year's first day.
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        compute(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), adjusted);
    }

    public Heure Fajr() {
        return times[0];
    }

    public Heure Shurok() {
        return times[1];
    }

    public Heure Duhr() {
        return times[2];
    }

    public Heure Asr() {
        return times[3];
    }

    public Heure Maghrib() {
        return times[4];
    }

    public Heure Ichaa() {
        return times[5];
    }

    /**
     * 0 Fajr, 1 Duhr, 2 Asr, 3 Maghrib, 4 Ichaa: the first whose minute has not begun yet by the
     * clock now, else 0 (after Ichaa, tomorrow's Fajr).
     */
    public int getNextPrayer() {
        Calendar now = Calendar.getInstance();
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Shurok is left out, so these indices do not match the indices of times: index 1 here is
        // Duhr, not times[1].
        Heure[] prayers = {Fajr(), Duhr(), Asr(), Maghrib(), Ichaa()};
        for (int i = 0; i < prayers.length; i++) {
            // Strictly greater, so during the prayer's own minute that prayer no longer counts as
            // next.
            if (prayers[i].minutesOfDay() > nowMinutes)
                return i;
        }
        return 0;
    }

    private void compute(int year, int month, int day, boolean adjusted) {
        double[] position = Prefs.getPrefPosition();
        double lat = position[0];
        double lon = position[1];
        double zone = Prefs.getPrefDoubleId(R.string.location_key_city_timezone);
        if (isDaylight(year, month, day))
            zone += 1;
        int method;
        try {
            // Integer.parseInt throws NumberFormatException on null too, so a missing preference
            // also falls back to method 0.
            method = Integer.parseInt(Prefs.getPrefString("pref_prayer_setting_method")) - 1;
        } catch (NumberFormatException e) {
            method = 0;
        }
        // Catches numbers that parse but have no row, such as "9", which gives 8.
        if (method < 0 || method >= METHODS.length)
            method = 0;
        // Any madhab value other than "2" gives factor 1.
        double asrFactor = "2".equals(Prefs.getPrefString("pref_prayer_setting_madhab")) ? 2 : 1;

        // Julian day of the date at 0h local mean time; t below is the guessed time of day.
        double jd = julian(year, month, day) - lon / (15 * 24.0);
        // The last arguments are guessed local hours (5, 6, 12, 13, 18), used to read the sun's
        // position near the event.
        double fajr = sunAngleTime(jd, lat, METHODS[method][0], 5, true);
        double sunrise = sunAngleTime(jd, lat, 0.833, 6, true);
        double dhuhr = midDay(jd, 12);
        double asr = sunAngleTime(jd, lat, asrAngle(jd, lat, asrFactor), 13, false);
        double sunset = sunAngleTime(jd, lat, 0.833, 18, false);
        // For Umm al-Qura, 90 / 60 puts Ichaa 1.5 hours after sunset.
        double isha = method == UMM_AL_QURA ? sunset + METHODS[method][1] / 60
                : sunAngleTime(jd, lat, METHODS[method][1], 18, false);
        // Where twilight never ends (high latitudes in summer), the angle-based rule: the part of
        // the night given by angle / 60.
        double night = 24 - (sunset - sunrise);
        // NaN comes from sunAngleTime when the sun never reaches the angle. For example, with a
        // night of 6 hours and Fajr at 18 degrees, Fajr becomes sunrise minus 6 * 18 / 60 = 1.8
        // hours.
        if (Double.isNaN(fajr))
            fajr = sunrise - night * METHODS[method][0] / 60;
        if (Double.isNaN(isha))
            isha = sunset + night * METHODS[method][1] / 60;

        double[] hours = {fajr, sunrise, dhuhr, asr, sunset, isha};
        boolean adjust = adjusted && Prefs.getPrefBooleanId(R.string.time_adjust_prayer_activate);
        for (int i = 0; i < hours.length; i++) {
            // Local mean time to the zone's clock time, rounded to the nearest minute.
            int minutes = (int) Math.round((hours[i] + zone - lon / 15) * 60);
            if (adjust)
                minutes += Prefs.getPrefIntId(ADJUST_KEYS[i]);
            times[i] = new Heure(minutes);
        }
    }

    /**
     * While activate_key_daylight_auto is on: whether the stored zone name is in daylight saving
     * time at noon that day; otherwise the manual activate_key_daylight.
     */
    private static boolean isDaylight(int year, int month, int day) {
        if (!Prefs.getPrefBooleanId(R.string.activate_key_daylight_auto))
            return Prefs.getPrefBooleanId(R.string.activate_key_daylight);
        // TimeZone.getTimeZone returns GMT for an unknown name, and GMT never observes daylight
        // time, so an unknown name gives false.
        TimeZone zone = TimeZone.getTimeZone(Prefs.getPrefStringId(R.string.location_key_city_timezone_name));
        Calendar noon = Calendar.getInstance(zone);
        // clear drops the current time fields, so only the date set below and 12:00 remain.
        noon.clear();
        noon.set(year, month - 1, day, 12, 0);
        return zone.inDaylightTime(noon.getTime());
    }

    /**
     * Julian day at 0h UT of a Gregorian date. Example: 2000-01-01 becomes year 1999, month 13; a
     * = 19, b = -13; 2452653 + 428 + 1 - 13 - 1524.5 = 2451544.5.
     */
    private static double julian(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /**
     * Sun position at julian day jd: {declination in degrees, equation of time in hours}.
     */
    private static double[] sunPosition(double jd) {
        // Days from the 2000-01-01 12h epoch; g is the mean anomaly, q the mean longitude and l
        // the ecliptic longitude.
        double d = jd - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        // Both terms are wrapped into 0..24 hours before they are subtracted, because atan2 can
        // give a negative right ascension.
        double eqt = fixHour(q / 15) - fixHour(ra);
        return new double[]{Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), eqt};
    }

    private static double declination(double jd) {
        return sunPosition(jd)[0];
    }

    /**
     * Solar noon in local mean hours, for a guessed time of day t (hours).
     */
    private static double midDay(double jd, double t) {
        // jd + t / 24 is the instant the sun is sampled; the equation of time moves true noon away
        // from 12.
        return fixHour(12 - sunPosition(jd + t / 24)[1]);
    }

    /**
     * Time (local mean hours) when the sun is angle degrees below the horizon, before noon when
     * morning is true; NaN when it never gets there.
     */
    private static double sunAngleTime(double jd, double lat, double angle, double t, boolean morning) {
        double decl = Math.toRadians(declination(jd + t / 24));
        double phi = Math.toRadians(lat);
        // The hour angle in degrees from the zenith-distance formula; dividing by 15 turns degrees
        // into hours. acos gives NaN when its argument is outside -1..1.
        double hourAngle = Math.toDegrees(Math.acos((-Math.sin(Math.toRadians(angle)) - Math.sin(decl) * Math.sin(phi))
                / (Math.cos(decl) * Math.cos(phi)))) / 15;
        double noon = midDay(jd, t);
        return morning ? noon - hourAngle : noon + hourAngle;
    }

    /**
     * Asr as a (negative) angle below the horizon: the sun's altitude when a shadow is its noon
     * length plus factor times the object's length.
     */
    private static double asrAngle(double jd, double lat, double factor) {
        // The sun's zenith distance at noon, sampled near 13h. At lat 31.9 and declination 0, its
        // tangent is 0.622.
        double noonAngle = Math.toRadians(Math.abs(lat - declination(jd + 13 / 24.0)));
        // With factor 1 and the example above, atan(1 / 1.622) gives 31.65 degrees. The result is
        // negated because sunAngleTime takes angles below the horizon.
        return -Math.toDegrees(Math.atan(1 / (factor + Math.tan(noonAngle))));
    }

    /**
     * Wraps any hour value into 0..24; for example, -1 becomes 23 and 25 becomes 1.
     */
    private static double fixHour(double h) {
        return h - 24 * Math.floor(h / 24);
    }
}
