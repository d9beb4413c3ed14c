/*
 * Checks the prayer-time arithmetic without any screen: times against fixed reference minutes, the
 * next-prayer index at minute boundaries, Hijri conversion with a day offset, and the preferences
 * and database seeded when the application starts. Some tests move the JVM default time zone to
 * fake the clock, so restoreZone puts back the zone captured when the test instance was built.
 */
package azan.prayer.times.palestine;

import azan.prayer.times.palestine.jislamic.hijri.HijriCalendar;
import azan.prayer.times.palestine.prayers.*;
import azan.prayer.times.palestine.utils.Prefs;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static java.util.Calendar.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Captured when the test instance is created, before any test body has shifted the default
     * zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Minutes since midnight, e.g. 03:54 gives 3 * 60 + 54 = 234, so that times can be compared
     * with the reference values.
     */
    private static int minutes(Heure h) {
        return h.getHeure() * 60 + h.getMinute();
    }

    /** Jerusalem, 21 June 2024 (summer time), against sea-level times (as altitude isn't corrected)
     * from the adhan library's precise calculation, Muslim World League angles. */
    @Test
    public void prayerTimesMatchReferenceWithinAMinute() {
        Prefs.setPrefString("location_key_city_lat", "31.778");
        Prefs.setPrefString("location_key_city_lon", "35.2354");
        Prefs.setPrefString("location_key_city_timezone", "2");
        Prayers p = new Prayers(new GregorianCalendar(2024, JUNE, 21));
        Heure[] times = {p.Fajr(), p.Shurok(), p.Duhr(), p.Asr(), p.Maghrib(), p.Ichaa()};
        // Fractional minutes, e.g. 234.2 is 03:54:13; the delta of 1.0 below lets each computed
        // time be up to one minute off.
        double[] reference = {234.2, 334.1, 761.0, 980.9, 1187.8, 1281.2}; // minutes: 03:54:13 ... 21:21:13
        for (int i = 0; i < times.length; i++)
            assertEquals(reference[i], minutes(times[i]), 1.0);
    }

    /** p.getNextPrayer() while the device clock reads minute (its zone moved there). */
    private static int nextAt(Prayers p, int minute) throws InterruptedException {
        // Near the end of a minute, waits so the minute cannot roll over between computing the
        // offset and getNextPrayer reading the clock.
        if (System.currentTimeMillis() % 60000 > 58000)
            Thread.sleep(2000);
        // Offset is (target minute minus current UTC minute of day) * 60000, so the local clock
        // reads the target minute; e.g. UTC 10:00 (600) and target 234 give -366 minutes.
        TimeZone.setDefault(new SimpleTimeZone((int) (minute - System.currentTimeMillis() / 60000 % 1440) * 60000, "test"));
        return p.getNextPrayer();
    }

    @Test
    public void nextPrayerAtItsEdges() throws Exception {
        Prayers p = new Prayers();
        // At Fajr's own minute the index already moves to 1, so a prayer counts as passed from its
        // first minute; at Ichaa the index wraps to 0.
        assertEquals("0 1 3 4 0", nextAt(p, minutes(p.Fajr()) - 1) + " " + nextAt(p, minutes(p.Fajr())) + " "
                + nextAt(p, minutes(p.Asr())) + " " + nextAt(p, minutes(p.Ichaa()) - 1) + " " + nextAt(p, minutes(p.Ichaa())));
    }

    @Test
    public void hijriDateOfAKnownDayAndItsOffset() {
        Calendar day = new GregorianCalendar(2024, MARCH, 11);
        HijriCalendar h = new HijriCalendar(day, 0), dayBefore = new HijriCalendar(day, -1);
        // The -1 offset moves the Hijri day from 1 back to 29, while the Gregorian calendar passed
        // in still reads 11.
        assertEquals("1445 8 1 29 11", h.get(YEAR) + " " + h.get(MONTH) + " " + h.get(DAY_OF_MONTH) + " "
                + dayBefore.get(DAY_OF_MONTH) + " " + day.get(DAY_OF_MONTH));
    }

    @Test
    public void startSeedsDefaultsAndOpensDatabasePrefsArrays() {
        // The database file must already exist right after application start.
        assertTrue(RootApplication.instance().getDatabasePath("azan.db").exists());
        assertEquals("1 11 false ", Prefs.getPrefString("pref_prayer_setting_method") + " " + Prefs.getPrefIntId(
                R.string.activate_volume_adhan_ishaa_key) + " " + Prefs.getPrefBooleanId(R.string.activate_adhan_jumoua_key) + " ");
        // Items 2 and 3 are concatenated, and the absent key must add nothing, so the string ends
        // right after them.
        assertEquals("2 -1 sv", Prefs.getArrayId(R.array.athan_type_short, "activate_type_adhan_fajr_key") + " "
                + Prefs.getIndexArrayFromVal(R.array.athan_type_short, "x") + " " + Prefs.getArrayItem(R.array.alert_type_short, 2)
                + Prefs.getArrayItem(R.array.alert_type_short, 3) + Prefs.getPrefString("absent"));
    }
}
