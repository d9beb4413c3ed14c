/*
 * Robolectric tests of the adkar list, the tasbih counter and the adkar settings screen.
 * Activities are started in three ways: through MainActivity's handlers, by replaying the Intent
 * that MainActivity queued, or directly with a hand-made Intent. Results are read from the views
 * and from Prefs. Stored values last for the whole test, which lets the tasbih test see its count
 * survive the activity being destroyed and rebuilt.
 */
package azan.prayer.times.palestine.adkar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import azan.prayer.times.palestine.MainActivity;
import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.tasbih.TasbihActivity;
import azan.prayer.times.palestine.ui.settings.activities.AdkarsSettingActivity;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.arabic.ArabicUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdkarTest {

    private static MainActivity main() {
        Prefs.setPrefString("perf_lang", "en");
        Prefs.setPrefStringId(R.string.location_key_city_id, "1");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fails unless the Intent targets AdkarActivity. It then builds that activity from the Intent
     * and asks the adapter for a new view of every position, so rows that would be off screen are
     * counted too.
     */
    private static List<String> shown(Intent intent) {
        assertEquals(AdkarActivity.class.getName(), intent.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(AdkarActivity.class, intent).setup().get().findViewById(R.id.list_adkar);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        return texts;
    }

    @Test
    public void mainButtonAndDrawerShowAllAdkar() {
        MainActivity m = main();
        m.onAdkar(null);
        // The main button and the drawer's nav_duaa item must both open the full list of 12 adkar.
        assertEquals(12, shown(shadowOf(m).getNextStartedActivity()).size());
        m.onNavigationItemSelected(((NavigationView) m.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_duaa));
        assertEquals(12, shown(shadowOf(m).getNextStartedActivity()).size());
    }

    @Test
    public void morningKindShowsOnlyMorningAdkar() {
        // With kind set to morning, only 3 rows show. Each must equal the database's morning entry
        // at the same index after ArabicUtilities reshaping, so the order must match the database.
        List<String> texts = shown(new Intent(RuntimeEnvironment.getApplication(), AdkarActivity.class).putExtra("kind", "morning"));
        assertEquals(3, texts.size());
        for (int i = 0; i < 3; i++)
            assertEquals(ArabicUtilities.reshapeSentence(RootApplication.DB.getAdkar("morning").get(i)), texts.get(i));
    }

    @Test
    public void tasbihCountsKeepsAndResets() {
        MainActivity m = main();
        m.onTasbih(null);
        Intent intent = shadowOf(m).getNextStartedActivity();
        // The controller is kept so the same activity instance can be paused, stopped and
        // destroyed later.
        var c = Robolectric.buildActivity(TasbihActivity.class, intent).setup();
        TextView count = c.get().findViewById(R.id.tasbih_count);
        for (int i = 0; i < 3; i++)
            count.performClick();
        // Rebuilding from the same Intent after destroy must still show 3, so the count outlives
        // the activity instance.
        c.pause().stop().destroy();
        count = Robolectric.buildActivity(TasbihActivity.class, intent).setup().get().findViewById(R.id.tasbih_count);
        assertEquals("3", count.getText().toString());
        // Reset is found through the root view because count now belongs to the rebuilt activity.
        // It must zero both the displayed text and tasbih_counter_key.
        count.getRootView().findViewById(R.id.tasbih_reset).performClick();
        assertEquals("0", count.getText().toString());
        assertEquals(0, Prefs.getPrefIntId(R.string.tasbih_counter_key));
    }

    @Test
    public void settingsSwitchRowsAndStoredChoices() {
        var c = Robolectric.buildActivity(AdkarsSettingActivity.class).setup();
        AdkarsSettingActivity a = c.get();
        // The first click on checkactivate must hide the five rows and the second must show them
        // again, so the screen is expected to open active.
        for (int shown : new int[]{View.GONE, View.VISIBLE}) {
            a.findViewById(R.id.checkactivate).performClick();
            for (int row : new int[]{R.id.layout_type_alert, R.id.layout_adkar_wakeup, R.id.layout_adkar_morning,
                    R.id.layout_adkar_evening, R.id.layout_adkar_sleeping})
                assertEquals(shown, a.findViewById(row).getVisibility());
        }
        TimePicker wake = a.findViewById(R.id.timePicker_wake_up), sleep = a.findViewById(R.id.timePicker_sleeping);
        wake.setHour(6);
        wake.setMinute(30);
        sleep.setHour(23);
        sleep.setMinute(15);
        ((SeekBar) a.findViewById(R.id.seekBar_time_morning)).setProgress(20);
        ((SeekBar) a.findViewById(R.id.seekBar_time_evening)).setProgress(25);
        ((ListView) a.findViewById(R.id.list)).performItemClick(null, 1, 1);
        // Pausing and stopping the activity happens before Prefs is read, and the chosen times and
        // minutes must be found there afterwards.
        c.pause().stop();
        // Pairs of key id and expected value: wake-up at 6:30, sleep at 23:15, morning 20 and
        // evening 25 minutes. The loop steps by two over the 12 entries.
        int[] stored = {R.string.adkars_key_wakeup_hour, 6, R.string.adkars_key_wakeup_minute, 30, R.string.adkars_key_sleeping_hour, 23,
                R.string.adkars_key_sleeping_minute, 15, R.string.adkars_key_morning_minute, 20, R.string.adkars_key_evening_minute, 25};
        for (int i = 0; i < 12; i += 2)
            assertEquals(stored[i + 1], Prefs.getPrefIntId(stored[i]));
        // Row 1 of the alert type list must be stored as "v".
        assertEquals("v", Prefs.getPrefStringId(R.string.activate_type_alert_adkar));
    }
}
