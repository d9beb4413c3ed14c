/*
 * Drives the app's screens through Robolectric, starting MainActivity with a stored language and
 * the Jerusalem city, then clicking buttons, drawer items, list rows and dialogs. What the views
 * show, the activities started, the drawables set and the preferences stored are compared with
 * values computed independently from Prayers and HijriCalendar at test time, so expectations
 * follow the real date. Helpers join many view texts into one space-separated string so that a
 * single assertEquals covers a whole screen. Tests that move the default time zone put it back in
 * a finally block.
 */
package azan.prayer.times.palestine;

import android.app.*;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import azan.prayer.times.palestine.jislamic.hijri.HijriCalendar;
import azan.prayer.times.palestine.names.NamesOfAllah;
import azan.prayer.times.palestine.prayers.*;
import azan.prayer.times.palestine.ui.dialogs.*;
import azan.prayer.times.palestine.ui.settings.activities.MainSettingActivity;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.arabic.ArabicUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;

import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * commit writes synchronously, so onCreate already sees the language and the city; timezone
     * "2" is what the header later shows as GMT+2.
     */
    static MainActivity startMain(String lang) {
        RootApplication.preferences.edit()
                .putString("perf_lang", lang).putString("location_key_city_id", "10")
                .putString("location_key_city_name", "Jerusalem").putString("location_key_city_timezone", "2").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Joins the texts of the views with spaces; every id must belong to a TextView or the cast
     * fails.
     */
    static String line(Activity a, int... ids) {
        StringJoiner s = new StringJoiner(" ");
        for (int id : ids)
            s.add(((TextView) a.findViewById(id)).getText());
        return s.toString();
    }

    /**
     * Uses Heure.toString, the same text the screens show.
     */
    static String times(Prayers p) {
        return p.Fajr() + " " + p.Shurok() + " " + p.Duhr() + " " + p.Asr() + " " + p.Maghrib() + " " + p.Ichaa();
    }

    /**
     * Two-digit day as the main screen shows it, e.g. 5 becomes "05".
     */
    static String hijriDay(Calendar day, int offset) {
        return String.format("%02d", new HijriCalendar(day, offset).get(DAY_OF_MONTH));
    }

    /**
     * Clicks every touchable Button whose text equals the label, then returns the next started
     * intent, or null if none was started, so callers can build the screen it opens.
     */
    static Intent click(Activity a, int label) {
        for (View b : a.getWindow().getDecorView().getTouchables())
            if (b instanceof Button && ((Button) b).getText().equals(a.getString(label)))
                b.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Consumes one started intent: "- " when nothing was started, otherwise the simple class name,
     * e.g. "x.y.Compass" gives "Compass".
     */
    private static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? "- " : i.getComponent().getClassName().replaceAll(".*\\.", "") + " ";
    }

    /** What the main screen shows dayOffset days from today. */
    private static String day(int dayOffset, int hijriOffset) {
        // Moved by the same number of days as Prayers, so the Gregorian and Hijri days belong to
        // the same date as the times.
        Calendar day = Calendar.getInstance();
        day.add(DAY_OF_YEAR, dayOffset);
        return times(new Prayers(true, dayOffset)) + " " + day.get(DAY_OF_MONTH) + " " + hijriDay(day, hijriOffset);
    }

    private static String shownDay(Activity a) {
        // Same field order as day(): six times, then the Gregorian day and the Hijri day.
        return line(a, R.id.tv_time_fajr, R.id.tv_time_shorok, R.id.tv_time_duhr, R.id.tv_time_asr, R.id.tv_time_maghrib,
                R.id.tv_time_ichaa, R.id.tv_date_gr_2, R.id.tv_date_hijri_1);
    }

    @Test
    public void mainScreenShowsTodayNextPrayerAndCountdown() throws Exception {
        MainActivity a = startMain("en");
        assertEquals(day(0, 0) + " Jerusalem Palestine GMT+2", shownDay(a) + " " + line(a, R.id.city, R.id.country, R.id.tv_timezone));
        Prayers p = new Prayers();
        int next = p.getNextPrayer();
        // The arrays hold five prayers without Shurok, so index 0..4 of getNextPrayer maps to
        // Fajr..Ichaa.
        assertEquals(a.getString(new int[]{R.string.fajr, R.string.dhuhr, R.string.asr, R.string.maghrib, R.string.ichaa}[next])
                + " " + new Object[]{p.Fajr(), p.Duhr(), p.Asr(), p.Maghrib(), p.Ichaa()}[next],
                line(a, R.id.next_prayer_name, R.id.time_next_prayer));
        int[] rows = {R.id.rl_fajr, R.id.rl_duhr, R.id.rl_asr, R.id.rl_maghrib, R.id.rl_ichaa};
        for (int i = 0; i < rows.length; i++)
            assertEquals(i == next, a.findViewById(rows[i]).getBackground() != null);
        String before = line(a, R.id.rest_time);
        // Real time must pass before the looper runs its one-second tick, otherwise the countdown
        // would be redrawn with the same value.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(before, line(a, R.id.rest_time));

        // The tick one second after the next prayer begins moves on its name and its time.
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Subtracts the milliseconds already elapsed in this minute and adds 1100, so the local
        // clock reads about 1.1 s past a whole minute.
        TimeZone.setDefault(new SimpleTimeZone((int) (zone.getOffset(now) - now % 60000 + 1100), "test"));
        try {
            Calendar clock = Calendar.getInstance();
            // Marks the current minute as the next prayer, so that prayer has just begun when
            // updateRestTime runs.
            a.nextprayer = new Heure(clock.get(HOUR_OF_DAY) * 60 + clock.get(MINUTE));
            ((TextView) a.findViewById(R.id.time_next_prayer)).setText(a.nextprayer.toString());
            a.updateRestTime();
            // updateRestTime must have replaced the time with the next prayer computed from a
            // fresh Prayers.
            assertEquals(a.getNextPrayer(new Prayers()).toString(), line(a, R.id.time_next_prayer));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void adjustHijriAndDayButtonsRedraw() {
        MainActivity a = startMain("en");
        ((View) a.findViewById(R.id.tv_date_hijri_1).getParent()).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(R.id.list)).performItemClick(null, 3, 3);
        assertEquals(day(0, 1) + " false", shownDay(a) + " " + d.isShowing());
        click(a, R.string.label_next);
        // The Hijri offset stays applied when the shown day changes.
        assertEquals(day(1, 1), shownDay(a));
        click(a, R.string.label_previous);
        click(a, R.string.label_previous);
        // One step forward and two back leave the screen on yesterday.
        assertEquals(day(-1, 1), shownDay(a));
    }

    @Test
    public void buttonsAndDrawerOpenTheirScreensAndShare() {
        MainActivity a = startMain("en");
        // Drops the permission request so opened() sees only what the clicks start.
        shadowOf(a).getNextStartedActivity(); // the permission request
        String s = "";
        // Buttons are clicked in the drawer's view order; those that start nothing add "- ".
        for (View b : a.findViewById(R.id.drawer_layout).getTouchables())
            if (b instanceof Button) {
                b.performClick();
                s += opened(a);
            }
        Menu nav = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // Stops before the last menu item, so the share action is checked separately below.
        for (int i = 0; i < nav.size() - 1; i++) {
            nav.performIdentifierAction(nav.getItem(i).getItemId(), 0);
            s += opened(a);
        }
        assertEquals("- - PrayerTimesActivity ActivateAdhanActivity Calendar_prayers Compass NearbyMosque LocationActivity"
                + " MainMushaf CoranRecitersList CoranRecitersList AdkarActivity TasbihActivity NamesOfAllah AdanDownloader"
                + " - MainSettingActivity NearbyMosque Compass Calendar_prayers AdanDownloader"
                + " AdkarActivity MainActivityCoran - ", s);
        nav.performIdentifierAction(R.id.nav_share, 0);
        // The shared text sits in the intent wrapped inside EXTRA_INTENT of the started intent.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.shareBody, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String icons(Activity a, int... ids) {
        String s = "";
        for (int id : ids)
            s += a.getResources().getResourceEntryName(shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId()) + " ";
        return s;
    }

    @Test
    public void prayerTimesScreenAndAdhanDialog() {
        // Stored before the screen is built, so the Duhr and Asr icons start from these values.
        Prefs.setPrefString("activate_type_adhan_dohr_key", "v");
        Prefs.setPrefBoolean("activate_adhan_asr_key", false);
        Activity a = Robolectric.buildActivity(PrayerTimesActivity.class, click(startMain("en"), R.string.label_prayer_times)).setup().get();
        Calendar t = Calendar.getInstance();
        // Jumoua is Duhr on the coming Friday, (FRIDAY - today + 7) % 7 days ahead; e.g. Wednesday
        // (4) gives (6 - 4 + 7) % 7 = 2, and Friday itself gives 0.
        assertEquals(times(new Prayers(false, 0)) + " " + new Prayers(false, (FRIDAY - t.get(DAY_OF_WEEK) + 7) % 7).Duhr()
                + " Jerusalem Palestine", line(a, R.id.fajr_time, R.id.shoroq_time, R.id.duhr_time, R.id.asr_time,
                R.id.maghrib_time, R.id.ichaa_time, R.id.jumoua_time, R.id.city, R.id.country));
        // DAY_OF_WEEK runs from Sunday = 1, hence - 1 to index week_days; the month names are
        // matched by wildcards.
        assertTrue(line(a, R.id.date, R.id.date_hijri).matches(a.getResources().getStringArray(R.array.week_days)
                [t.get(DAY_OF_WEEK) - 1] + " " + t.get(DAY_OF_MONTH) + " .* " + t.get(YEAR) + " " + hijriDay(t, 0) + " .*"));
        assertEquals("sound_vibrate_ic_white vibrate_mute_ic_white muet_ic_white ", icons(a, R.id.iv_fajr, R.id.iv_duhr, R.id.iv_asr));

        ((View) a.findViewById(R.id.fajr_time).getParent()).performClick();
        // The Fajr row's dialog: item 0 and volume 4, then OK stores type "a" and the volume,
        // closes, and changes the row icon.
        Dialog d = ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(R.id.list)).performItemClick(null, 0, 0);
        ((SeekBar) d.findViewById(R.id.seekBar_volume)).setProgress(4);
        d.findViewById(R.id.OkButton).performClick();
        assertEquals("a 4 false sount_ic_white ", Prefs.getPrefStringId(R.string.activate_type_adhan_fajr_key) + " "
                + Prefs.getPrefIntId(R.string.activate_volume_adhan_fajr_key) + " " + d.isShowing() + " " + icons(a, R.id.iv_fajr));
    }

    private static String month(Activity a) {
        // The title text directly followed by the HTML last loaded into the WebView, so startsWith
        // checks the title and that the HTML comes right after it.
        return line(a, R.id.tv_calendar_date) + shadowOf((WebView) a.findViewById(R.id.webview_calendar)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void calendarMonthsAndArabicColumnOrder() {
        Activity a = Robolectric.buildActivity(Calendar_prayers.class, click(startMain("en"), R.string.label_calendar)).setup().get();
        // The first of the current month, whose Fajr must appear as a table cell.
        Calendar day = new GregorianCalendar();
        day.set(DAY_OF_MONTH, 1);
        String[] months = a.getResources().getStringArray(R.array.gregorian_months);
        String thisMonth = months[day.get(MONTH)] + " " + day.get(YEAR);
        assertTrue(month(a).startsWith(thisMonth + "<html>"));
        assertTrue(month(a).contains("<td>" + new Prayers(day).Fajr() + "</td>"));
        click(a, R.string.label_previous);
        // (month + 11) % 12 is the previous month with wrap-around, e.g. January (0) gives
        // December (11).
        assertTrue(month(a).startsWith(months[(day.get(MONTH) + 11) % 12]));
        click(a, R.string.label_next);
        assertTrue(month(a).startsWith(thisMonth));

        a = Robolectric.buildActivity(Calendar_prayers.class, click(startMain("ar"), R.string.label_calendar)).setup().get();
        // In Arabic the columns are reversed, so the Ichaa header comes before Maghrib.
        assertTrue(month(a).contains("<th>" + a.getString(R.string.ichaa) + "</th><th>" + a.getString(R.string.maghrib)));
    }

    @Test
    public void infoButtonTogglesAndDuaPlays() {
        View info = Robolectric.buildActivity(TestActivity.class).setup().get().findViewById(R.id.imageinfo);
        info.performClick();
        assertEquals(View.INVISIBLE, info.getVisibility());
        info.performClick();
        assertEquals(View.VISIBLE, info.getVisibility());

        ActivityController<dialog_dua_after_adan> screen = Robolectric.buildActivity(dialog_dua_after_adan.class).setup();
        Activity dua = screen.get();
        // Registers a 3000 ms media item under the raw resource URI so the shadow player can
        // prepare the dua sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dua, Uri.parse("android.resource://"
                + dua.getPackageName() + "/raw/duaa_after_adan")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every player created, including the one created by the second click.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        click(dua, R.string.label_play_duaa);
        assertTrue(players.get(0).isPlaying());
        click(dua, R.string.label_play_duaa);
        screen.pause();
        // After the pause both players must have been released.
        assertEquals(ShadowMediaPlayer.State.END + " " + ShadowMediaPlayer.State.END,
                shadowOf(players.get(0)).getState() + " " + shadowOf(players.get(1)).getState());
    }

    @Test
    public void namesOfAllahInOrderWithDescriptionInTheLanguage() {
        for (String lang : new String[]{"en", "fr"}) {
            Activity a = Robolectric.buildActivity(NamesOfAllah.class, click(startMain(lang), R.string.label_names)).setup().get();
            ListView list = a.findViewById(R.id.list_names);
            String s = list.getCount() + "";
            // The first and last of the 99 names.
            for (int position : new int[]{0, 98})
                for (int id : new int[]{R.id.name_ar, R.id.name_en, R.id.meaning, R.id.desc})
                    s += "|" + ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText();
            // Only the description changes with the language; the Arabic name, transliteration and
            // meaning stay the same.
            assertTrue(s.startsWith("99|" + ArabicUtilities.reshapeSentence("الرحمن") + "|Ar-Rahman|The Most Gracious|"
                    + (lang.equals("fr") ? "Sa miséricorde" : "His mercy")) && s.contains("|As-Sabur|The Patient|"));
        }
    }

    /** The checked zone, once loaded off the main thread. */
    private static String checked(Dialog d) throws InterruptedException {
        ListView list = d.findViewById(R.id.list);
        // Waits up to 500 * 10 ms = 5 s, idling the main looper so that the adapter posted by the
        // background load is set.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each list item is a Map; concatenating with "" turns a missing key into the text "null"
        // rather than throwing.
        return ((Map<?, ?>) list.getAdapter().getItem(list.getCheckedItemPosition())).get("time_zone") + "";
    }

    @Test
    public void timeZoneDialogChecksStoredZoneAndStoresThePick() throws Exception {
        Activity s = Robolectric.buildActivity(MainSettingActivity.class, click(startMain("en"), R.string.label_settings)).setup().get();
        View row = (View) s.findViewById(R.id.tv_timezone).getParent();
        row.performClick();
        assertEquals("GMT+02:00", checked(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        // The stored zone in decimal form must check the same row as "2".
        Prefs.setPrefString("location_key_city_timezone", "2.0");
        row.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("GMT+02:00", checked(d));
        Heure fajr = new Prayers().Fajr();
        ((ListView) d.findViewById(R.id.list)).performItemClick(null, 17, 17);
        assertEquals("3.0 GMT+3 false " + new Heure(fajr.getHeure() * 60 + fajr.getMinute() + 60), Prefs.getPrefString(
                "location_key_city_timezone") + " " + line(s, R.id.tv_timezone) + " " + d.isShowing() + " " + new Prayers().Fajr());
    }
}
