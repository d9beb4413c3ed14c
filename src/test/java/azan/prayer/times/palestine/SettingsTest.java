/*
 * Covers first start and each settings row. The tests start activities on an empty preference
 * store or on one holding language "en" and city id "1", click rows, dialog items, seek bars and
 * checkboxes, then read the results back from views, started intents and the same
 * SharedPreferences. Expected prayer times are taken from Prayers at test time, so changes such as
 * adjustment minutes or daylight hours are checked as differences from a base time rather than as
 * fixed clock values.
 */
package azan.prayer.times.palestine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.*;
import android.widget.*;

import azan.prayer.times.palestine.prayers.*;
import azan.prayer.times.palestine.ui.dialogs.*;
import azan.prayer.times.palestine.ui.settings.activities.*;
import azan.prayer.times.palestine.utils.arabic.ArabicUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The default preferences of the application, the same store the activities read and write.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private <T extends Activity> T stored(Class<T> cls) {
        // commit is synchronous, so the activity sees these values in onCreate.
        prefs.edit().putString("perf_lang", "en").putString("location_key_city_id", "1").commit();
        return start(cls, null);
    }

    /**
     * Clicks the settings row at that child index and returns the latest dialog; when the row
     * opens an activity instead, the returned dialog is whatever was shown last.
     */
    private static Dialog row(Activity s, int index) {
        ((ViewGroup) s.findViewById(R.id.rows)).getChildAt(index).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog d, int position) {
        ((ListView) d.findViewById(R.id.list)).performItemClick(null, position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String fajr() {
        return text(start(MainActivity.class, null), R.id.tv_time_fajr);
    }

    private static String plus(Heure h, int minutes) {
        // Adds minutes through total minutes of the day, e.g. 04:10 plus 7 is 257 minutes, 04:17.
        return new Heure(h.getHeure() * 60 + h.getMinute() + minutes).toString();
    }

    private static String started(Activity a) {
        // Fails with an exception when nothing was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** First start through onResume's three paths: no language, no city, both. */
    @Test
    public void firstStartFrenchThenCity() {
        // Granting the permissions keeps permission requests out of the started intents checked
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.POST_NOTIFICATIONS");
        MainActivity main = start(MainActivity.class, null);
        Dialog lang = ShadowDialog.getLatestDialog();
        assertTrue(lang instanceof LanguageDialog && lang.isShowing());
        // Nothing starts until a language is picked.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Position 2 is the language whose header is checked below in French.
        pick(lang, 2);
        // The most recent first: the city list, then the main screen again.
        assertEquals(LocationActivity.class.getName(), started(main));
        Intent restart = shadowOf(main).getNextStartedActivity();

        MainActivity fr = start(MainActivity.class, restart);
        assertEquals("Horaires de prière", text(fr, R.id.header_tiltle));
        Intent cities = shadowOf(fr).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), cities.getComponent().getClassName());
        // The restarted screen with a language but no city must not show another language dialog.
        assertSame(lang, ShadowDialog.getLatestDialog());

        LocationActivity location = start(LocationActivity.class, cities);
        ((ListView) location.findViewById(R.id.list)).performItemClick(null, 12, 12);
        assertTrue(location.isFinishing());
        MainActivity shown = start(MainActivity.class, restart);
        // With both a language and a city stored, the third start opens nothing.
        assertNull(shadowOf(shown).getNextStartedActivity());
        assertEquals("Hébron", text(shown, R.id.city));
        assertEquals("GMT+2", text(shown, R.id.tv_timezone));
        assertEquals(new Prayers().Fajr().toString(), text(shown, R.id.tv_time_fajr));
    }

    @Test
    public void eachRowOpensItsScreen() {
        MainSettingActivity s = stored(MainSettingActivity.class);
        Class<?>[] rows = {ActivateAdhanActivity.class, ActivateAlertAdhanActivity.class, AdkarsSettingActivity.class,
                LocationActivity.class, LocationUpdateDialog.class, TimeZoneDialog.class, DayLightDialog.class,
                AdjustTimeDialog.class, AdjustHijriDialog.class, LanguageDialog.class};
        // Runs background tasks at once, so the time zone list is filled before it is picked from.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int r = 0; r < rows.length; r++) {
            Dialog d = row(s, r);
            if (d instanceof LocationUpdateDialog)
                pick(d, 0);
            if (d instanceof TimeZoneDialog) {
                ShadowLooper.idleMainLooper();
                // Position 22 stores "5.5", shown as GMT+5:30.
                pick(d, 22);
            }
            Intent i = shadowOf(s).getNextStartedActivity();
            if (i != null)
                start(rows[r].asSubclass(Activity.class), i);
            // Row r must either start the activity rows[r] or show the dialog of class rows[r].
            assertEquals(rows[r].getName(), i == null ? d.getClass().getName() : i.getComponent().getClassName());
        }
        assertEquals(15, prefs.getInt("location_key_time_update", 0));
        assertEquals("5.5", prefs.getString("location_key_city_timezone", ""));
        assertEquals("GMT+5:30", text(s, R.id.tv_timezone));
    }

    @Test
    public void adjustTimeShiftsMainTimes() {
        MainSettingActivity s = stored(MainSettingActivity.class);
        // The base time, taken before the adjustment is switched on.
        Heure fajr = new Prayers(false, 0).Fajr();
        Dialog d = row(s, 7);
        d.findViewById(R.id.checkactivate_adjust_time).performClick();
        ((SeekBar) d.findViewById(R.id.seekBar_fajr)).setProgress(17);
        d.findViewById(R.id.OkButton).performClick();
        assertEquals(plus(fajr, 7), fajr());
        // A second click on the checkbox switches the adjustment off, bringing Fajr back to the
        // base.
        row(s, 7).findViewById(R.id.checkactivate_adjust_time).performClick();
        assertEquals(fajr.toString(), fajr());
    }

    @Test
    public void dayLightManualAndAuto() {
        MainSettingActivity s = stored(MainSettingActivity.class);
        // Fajr while the daylight setting is still automatic.
        String auto = fajr();
        Dialog d = row(s, 6);
        d.findViewById(R.id.prefcheck_auto).performClick();
        // Switching auto off and storing daylight as off makes the Fajr read next the base without
        // the extra hour.
        prefs.edit().putBoolean("activate_key_daylight", false).commit();
        Heure fajr = new Prayers().Fajr();
        d.findViewById(R.id.prefcheck_daylight).performClick();
        assertEquals(plus(fajr, 60), fajr());
        // The automatic value equals the base plus 60 only while Asia/Hebron is on daylight time.
        assertEquals(plus(fajr, TimeZone.getTimeZone("Asia/Hebron").inDaylightTime(new Date()) ? 60 : 0), auto);
    }

    @Test
    public void settingsLanguageToArabicPaths() {
        MainSettingActivity s = stored(MainSettingActivity.class);
        Dialog d = row(s, 9);
        // Position 0 switches to Arabic: settings closes the dialog, finishes, restarts itself and
        // starts a service.
        pick(d, 0);
        assertTrue(s.isFinishing() && !d.isShowing());
        assertEquals(MainSettingActivity.class.getName(), started(s));
        assertNotNull(shadowOf(s).getNextStartedService());
        MainActivity main = start(MainActivity.class, null);
        assertEquals(ArabicUtilities.reshapeSentence("مواقيت الصلاة"), text(main, R.id.header_tiltle));
        // In Arabic, the first Gregorian date view holds the year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(main, R.id.tv_date_gr_1));
        // Read from the right: weekday .. year, and Hijri day .. year.
        assertTrue(main.findViewById(R.id.tv_date_gr_4).getLeft() > main.findViewById(R.id.tv_date_gr_1).getLeft()
                && main.findViewById(R.id.tv_date_hijri_3).getLeft() > main.findViewById(R.id.tv_date_hijri_1).getLeft());
        ((ListView) start(LocationActivity.class, null).findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertEquals(ArabicUtilities.reshapeSentence("فلسطين"), text(start(PrayerTimesActivity.class, null), R.id.country));
        // The prayer labels and the city use the same Typeface instance.
        assertSame(((TextView) main.findViewById(R.id.tv_main_fajr)).getTypeface(),
                ((TextView) main.findViewById(R.id.city)).getTypeface());
    }

    @Test
    public void rateItemAndButtonStoreChoices() {
        MainActivity main = stored(MainActivity.class);
        ArrayList<View> button = new ArrayList<>();
        // The drawer's Rate button is found by its text.
        main.findViewById(R.id.drawer_layout).findViewsWithText(button, "Rate", View.FIND_VIEWS_WITH_TEXT);
        int[] ids = {R.id.rate_now, R.id.rate_later, R.id.rate_never};
        String[] states = {"rated", RateDialog.later_state, "never"};
        for (int i = 0; i < 3; i++) {
            if (i == 0)
                main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_rate));
            else
                button.get(0).performClick();
            ShadowDialog.getLatestDialog().findViewById(ids[i]).performClick();
            assertEquals(states[i], prefs.getString("rate_state_key", ""));
        }
        // Only "rate now" starts an activity, an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // "later" stores the current time, so the stored value is less than a minute old.
        assertTrue(System.currentTimeMillis() - prefs.getLong("rate_later_time_key", 0) < 60000);
    }

    /** RateMe: at most once a day, only for "later", five days after it. */
    @Test
    public void rateMeRules() {
        MainActivity main = stored(MainActivity.class);
        long day = 86400000, now = System.currentTimeMillis();
        // Each case: state, age of the "later" time, age of the last show, whether a dialog must
        // appear; e.g. 5 days and 1 minute since "later" with 1 day and 1 minute since the last
        // show gives a dialog, 1 minute short of 5 days does not.
        Object[][] cases = {{RateDialog.later_state, 5 * day + 60000, day + 60000, true},
                {RateDialog.later_state, 5 * day - 60000, day + 60000, false},
                {RateDialog.later_state, 6 * day, day - 60000, false},
                {"never", 6 * day, 2 * day, false}, {"rated", 6 * day, 2 * day, false}};
        for (Object[] c : cases) {
            prefs.edit().putString("rate_state_key", (String) c[0])
                    .putLong("rate_later_time_key", now - (Long) c[1])
                    .putLong("rate_show_time_key", now - (Long) c[2]).commit();
            Dialog before = ShadowDialog.getLatestDialog();
            main.RateMe();
            // A new dialog is detected by comparing the latest dialog with the one seen before the
            // call.
            assertEquals(c[3], ShadowDialog.getLatestDialog() != before);
        }
    }
}
