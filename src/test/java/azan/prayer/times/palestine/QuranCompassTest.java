/*
 * Robolectric tests that walk from the main screen into the Qibla compass, the mushaf reader and
 * the reciters list. main stores a city and a GPS pair and builds MainActivity. next checks and
 * builds the activity that the previous one started, and drawer fires a navigation item as if it
 * were tapped. The compass test feeds shadow sensors, and the listening test registers a media
 * source so ShadowMediaPlayer can prepare and play it.
 */
package azan.prayer.times.palestine;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.times.palestine.compass.Compass;
import azan.prayer.times.palestine.coran.*;
import azan.prayer.times.palestine.coran.reader.MainMushaf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** Qibla compass and Quran screens. */
@RunWith(RobolectricTestRunner.class)
public class QuranCompassTest {

    private static MainActivity main(String... latLonGps) {
        // latLonGps[0] and latLonGps[1] are the GPS latitude and longitude; "0.0" makes the city
        // pair count instead.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("perf_lang", "en")
                .putString("location_key_city_id", "1").putString("location_key_city_lat", "31.7683")
                .putString("location_key_city_lon", "35.2137").putString("location_key_city_lat_gps", latLonGps[0])
                .putString("location_key_city_lon_gps", latLonGps[1]).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Fails at once if the started activity is not of the expected type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void drawer(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Facing magnetic north, the needle is the true bearing less the declination (about 5.3 degrees east here). */
    @Test
    public void needleTurnsToQiblaFromTrueNorth() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Shadows.shadowOf(sm).addSensor(acc);
        Shadows.shadowOf(sm).addSensor(mag);
        Compass compass = null;
        // Each row holds the GPS latitude, the GPS longitude, the shown Qibla bearing and the
        // expected needle rotation.
        for (String[] city : new String[][]{{"32.4608", "35.3", "159", "153.5"}, {"31.5017", "34.4668", "153", "148.1"}}) {
            MainActivity main = main(city[0], city[1]); // Jenin, Gaza
            main.onCompass(null);
            compass = next(main, Compass.class).get();
            assertEquals("Qibla: " + city[2] + "°", text(compass, R.id.compass_degree));
            // Gravity lies along z only, so the device is lying flat.
            Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.81f}).build());
            // The horizontal field points along +y, so the top of the device faces magnetic north.
            // The needle then shows the bearing less the declination: 159 gives about 153.5.
            Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{0, 30, -40}).build());
            assertEquals(Double.parseDouble(city[3]), compass.findViewById(R.id.compass_needle).getRotation(), 0.3);
        }
        // facing east: the needle turns back by 90 degrees
        Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{-30, 0, -40}).build());
        // A field along -x means the device faces east, azimuth 90. The compass is the one from
        // the last pass of the loop, so Gaza's 148.1 less 90 gives 58.1.
        assertEquals(58.1, compass.findViewById(R.id.compass_needle).getRotation(), 0.3);
    }

    @Test
    public void bearingForTwoPlacesAndNoSensors() {
        // Computed straight from the stored city pair, without any activity.
        assertEquals(157.3, Compass.qibla(31.7683, 35.2137), 0.5);
        MainActivity main = main("51.5074", "-0.1278"); // the GPS pair (London) wins over the city
        // Reaches the compass through the drawer item instead of onCompass. No sensors were added
        // in this test, so the message line follows the bearing.
        drawer(main, R.id.nav_compass);
        assertEquals("Qibla: 119°\nNo compass sensors on this device.", text(next(main, Compass.class).get(), R.id.compass_degree));
    }

    @Test
    public void drawerQuranReadAndListen() {
        MainActivity main = main("0.0", "0.0");
        drawer(main, R.id.nav_quran);
        MainActivityCoran home = next(main, MainActivityCoran.class).get();
        home.onRead(null);
        MainMushaf mushaf = next(home, MainMushaf.class).get();
        // Pages run from 1 to 604, and the reader starts on the first.
        assertEquals("1 / 604", text(mushaf, R.id.mushaf_page_number));
        mushaf.onNext(null);
        assertEquals("2 / 604", text(mushaf, R.id.mushaf_page_number));
        mushaf.onPrevious(null);
        // Going back from page 1 stays on page 1.
        mushaf.onPrevious(null);
        assertEquals("1 / 604", text(mushaf, R.id.mushaf_page_number));
        // 610 steps forward stop at the last page, 604.
        for (int i = 0; i < 610; i++)
            mushaf.onNext(null);
        assertEquals("604 / 604", text(mushaf, R.id.mushaf_page_number));

        home.onListen(null);
        ActivityController<CoranRecitersList> reciters = next(home, CoranRecitersList.class);
        DataSource url = DataSource.toDataSource("https://recitations.example.org/quran/abdulbasit/002.mp3");
        // Registers a duration of 1000 ms and no preparation delay, so the player can prepare and
        // start.
        ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the screen creates so that its state can be checked.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        ListView list = reciters.get().findViewById(R.id.list_reciters);
        // The first click on row 1 opens that reciter's surah list of 114 rows. The second click
        // on row 1 plays surah 2, whose file ends in 002.mp3.
        list.performItemClick(null, 1, 1);
        assertEquals(114, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        // Runs the main looper's pending work before the player is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, Shadows.shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying());
        reciters.pause();
        // Pausing the screen releases the player, and END is the released state.
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(player[0]).getState());
    }

    @Test
    public void mainScreenQuranButtons() {
        MainActivity main = main("0.0", "0.0");
        // Each main-screen button opens its screen, and next fails if a different activity was
        // started. onCoran and onCoranMP3 both lead to the reciters list.
        main.onHolyCoran(null);
        next(main, MainMushaf.class);
        main.onCoran(null);
        next(main, CoranRecitersList.class);
        main.onCoranMP3(null);
        next(main, CoranRecitersList.class);
    }
}
