/*
 * Robolectric tests that drive the adhan and alert settings screens and the adhan download list
 * through their dialogs, then read back what was stored through Prefs. Activities are built either
 * directly or from the Intent that the previous activity launched. The static helpers always act
 * on ShadowDialog.getLatestDialog(), so every click or pick hits whichever dialog opened last. The
 * downloader test also links two screens: a file that exists in the external AdhanMuslim folder
 * must show up as a choice in the adhan sound dialog.
 */
package azan.prayer.times.palestine;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.times.palestine.adandownloader.AdanDownloader;
import azan.prayer.times.palestine.ui.dialogs.VibrateAlertDialog;
import azan.prayer.times.palestine.ui.dialogs.VibrateAthanDialog;
import azan.prayer.times.palestine.ui.settings.activities.ActivateAdhanActivity;
import azan.prayer.times.palestine.ui.settings.activities.ActivateAlertAdhanActivity;
import azan.prayer.times.palestine.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Adhan and alert settings dialogs, and the adhan downloader. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {
    /**
     * Robolectric builds a fresh application for each test, so preferences written in one test are
     * not seen by the next.
     */
    final Application app = RuntimeEnvironment.getApplication();

    MainActivity main() {
        // Stores a language and a city id before MainActivity starts. commit() writes
        // synchronously, so the values are in place when setup() runs the activity's lifecycle.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("perf_lang", "en")
                .putString(app.getString(R.string.location_key_city_id), "1").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds the activity from the exact Intent the source launched, so its extras arrive too.
        // Each call takes the next queued Intent off the source, so calls must follow the launches
        // in order.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Every helper below works on the most recently shown dialog. A helper called after a new
     * dialog opens acts on that dialog, not the earlier one.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(int id) {
        dialog().findViewById(id).performClick();
    }

    /**
     * Clicks a row of the dialog's list as if tapped, passing the row as both position and id.
     */
    static void pick(int row) {
        ((ListView) dialog().findViewById(R.id.list)).performItemClick(null, row, row);
    }

    /**
     * Reads the second child of a settings row as its summary text. The casts throw if the row is
     * not a ViewGroup or that child is not a TextView.
     */
    static String summary(Activity a, int row) {
        return ((TextView) ((ViewGroup) a.findViewById(row)).getChildAt(1)).getText().toString();
    }

    @Test
    public void adhanSettings() {
        MainActivity m = main();
        // The Intent that onPrayerClick starts is what next() uses to open the adhan settings.
        m.onPrayerClick(null);
        ActivateAdhanActivity a = next(m, ActivateAdhanActivity.class);
        // Opening the Fajr row's dialog, toggling its activate box and confirming must leave the
        // row's summary reading Deactivated.
        a.findViewById(R.id.athan_fajr).performClick();
        click(R.id.checkactivate);
        click(R.id.OkButton);
        assertEquals("Deactivated", summary(a, R.id.athan_fajr));
        a.onSoundAlhan(null);
        // Row 1 of the sound list, once confirmed, must be stored as the same raw resource URI
        // under the general, Fajr, Isha and Jomooa path keys, and as position 1 under the Dohr
        // key.
        pick(1);
        click(R.id.OkButton);
        for (int key : new int[]{R.string.athan_sound_path_key, R.string.athan_sound_path_key_fajr,
                R.string.athan_sound_path_key_Isha, R.string.athan_sound_path_key_Jomooa})
            assertEquals("android.resource://" + app.getPackageName() + "/raw/azan3", Prefs.getPrefStringId(key));
        assertEquals(1, Prefs.getPrefIntId(R.string.athan_sound_position_key_dohr));
        a.onVibrateType(null);
        assertTrue(dialog() instanceof VibrateAthanDialog);
    }

    @Test
    public void alertSettings() {
        ActivateAlertAdhanActivity a = Robolectric.buildActivity(ActivateAlertAdhanActivity.class).setup().get();
        a.findViewById(R.id.alert_duhr).performClick();
        // Picks row 0 of the Duhr alert dialog's list; the type key is later expected to hold "s".
        pick(0);
        ((SeekBar) dialog().findViewById(R.id.seekBar_volume)).setProgress(9);
        ((SeekBar) dialog().findViewById(R.id.seekBar_time)).setProgress(9);
        // A progress of 9 on the time bar shows and stores 10 minutes, while the volume bar's 9 is
        // stored as 9. The time value is therefore one more than the bar's progress.
        assertEquals("Minutes before the adhan: 10", ((TextView) dialog().findViewById(R.id.tv_time)).getText());
        click(R.id.checkactivate);
        click(R.id.OkButton);
        assertEquals("s", Prefs.getPrefStringId(R.string.activate_alert_type_adhan_dohr_key));
        assertEquals(9, Prefs.getPrefIntId(R.string.activate_alert_volume_adhan_dohr_key));
        assertEquals(10, Prefs.getPrefIntId(R.string.activate_alert_time_adhan_dohr_key));
        assertEquals("Deactivated", summary(a, R.id.alert_duhr));
        a.onSoundAlert(null);
        pick(0);
        click(R.id.OkButton);
        assertEquals(0, Prefs.getPrefIntId(R.string.alert_sound_key));
        a.onVibrateType(null);
        assertTrue(dialog() instanceof VibrateAlertDialog);
    }

    @Test
    public void downloader() throws Exception {
        MainActivity m = main();
        m.onDownload(null);
        AdanDownloader d = next(m, AdanDownloader.class);
        // Takes the list as the first child of the content frame, which assumes AdanDownloader
        // puts a ListView at the root of its content.
        ListView lv = (ListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        String name = app.getResources().getStringArray(R.array.adhan_download_files)[0];
        File file = new File(app.getExternalFilesDir("AdhanMuslim"), name);
        // Tapping a file that is not on disk must enqueue exactly one download, from
        // adhan_server_url plus the file name into the AdhanMuslim folder, and leave the row
        // unchecked. The request is looked up by the id stored under Download_ID.
        lv.performItemClick(null, 0, 0);
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("Download_ID", -1);
        assertEquals(1, dm.getRequestCount());
        assertEquals(app.getString(R.string.adhan_server_url) + name, shadowOf(dm.getRequest(id)).getUri().toString());
        assertEquals(file.getPath(), shadowOf(dm.getRequest(id)).getDestination().getPath());
        assertFalse(lv.isItemChecked(0));

        // Once the file exists on disk, a second tap must check the row without enqueuing another
        // request.
        assertTrue(file.createNewFile());
        lv.performItemClick(null, 0, 0);
        assertEquals(1, dm.getRequestCount());
        assertTrue(lv.isItemChecked(0));

        // With the file present, the Asr dialog lists its name at position 2. Picking it must
        // store the file's full path under the Asr key.
        ActivateAdhanActivity a = Robolectric.buildActivity(ActivateAdhanActivity.class).setup().get();
        a.findViewById(R.id.athan_asr).performClick();
        click(R.id.soundAlhan);
        assertEquals(name, ((ListView) dialog().findViewById(R.id.list)).getItemAtPosition(2));
        pick(2);
        click(R.id.OkButton);
        assertEquals(file.getPath(), Prefs.getPrefStringId(R.string.athan_sound_path_key_Asr));
    }
}
