/*
 * Robolectric tests of city lookup and the nearby-mosque search. Each test stores a language and a
 * city, sometimes with a GPS pair, starts MapsStub when web answers are wanted, and replaces the
 * platform Geocoder with the Geo shadow. The tests check the order of preference: the web answer
 * in the stored language first, then the geocoder, then the stored city. AsyncTask work runs
 * inline, so the screens are settled once the activities are set up.
 */
package azan.prayer.times.palestine;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.times.palestine.nearbymosque.NearbyMosque;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.Utils;
import azan.prayer.times.palestine.utils.arabic.ArabicUtilities;
import mapsstub.MapsStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Address lookup and nearby mosques against the maps stand-in (stubs/), started here on 443. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsTest.Geo.class)
public class MapsTest {
    private MapsStub stub;

    /** The platform geocoder: answers with Geo.answer, or nothing. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Static, so seed resets it to keep one test's answer out of the next.
         */
        static Address answer;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // With no answer the list is empty, which getAdressGeoCoder turns into null.
            return answer == null ? Collections.emptyList() : Collections.singletonList(answer);
        }
    }

    @Before
    public void seed() {
        Geo.answer = null;
        // Runs AsyncTask bodies on the calling thread, so background lookups finish before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // latGps "0.0" makes Prefs.getPrefPosition use the city pair.
        store("fr", "32.2211", "35.2544", "0.0");
    }

    @After
    public void stop() {
        if (stub != null) stub.stop();
    }

    private void store(String lang, String lat, String lon, String latGps) {
        // commit writes synchronously, so the values are in place before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("perf_lang", lang).putString(key(R.string.location_key_city_id), "4")
                .putString(key(R.string.location_key_city_name), "Ville").putString(key(R.string.local_number_key), "en")
                .putString(key(R.string.location_key_city_lat), lat).putString(key(R.string.location_key_city_lon), lon)
                .putString(key(R.string.location_key_city_lat_gps), latGps).putString(key(R.string.location_key_city_lon_gps), "35.444")
                .commit();
    }

    private static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void geocoder(String locality) {
        Geo.answer = new Address(null);
        Geo.answer.setLocality(locality);
    }

    private void startStub() throws Exception {
        // Stopped in stop after each test, or earlier by a test that then sets stub to null.
        stub = new MapsStub().start(443);
    }

    /** The main screen's city 10 s after resume, and the stored one. */
    private String cityAfterLookup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock by 10 s, so lookup work posted with a delay after
        // resume runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String shown = ((TextView) main.findViewById(R.id.city)).getText().toString();
        // Also checks that the lookup stored the city, since the shown text must equal the
        // reshaped stored name.
        assertEquals(shown, ArabicUtilities.reshapeSentence(Prefs.getPrefStringId(R.string.location_key_city_name)));
        return shown;
    }

    @Test
    public void cityBecomesTheLocalityOfTheStandInInTheStoredLanguage() throws Exception {
        startStub();
        geocoder("Nablus (geocoder)");
        // With MapsStub running, its French locality wins over the geocoder's answer.
        assertEquals("Naplouse", cityAfterLookup());
    }

    @Test
    public void withoutStandInTheGeocoderAnswersAndWithNeitherTheCityStays() {
        // Neither source answers here, so the stored "Ville" stays.
        assertEquals("Ville", cityAfterLookup());
        geocoder("Nablus (geocoder)");
        assertEquals("Nablus (geocoder)", cityAfterLookup());
    }

    @Test
    public void addressIsNullWithoutKeyOnBadStatusAndWithoutResult() throws Exception {
        startStub();
        assertEquals("Nablus", Utils.getAdressMap(32.2211, 35.2544, "en").getLocality());
        // Latitude 95 lies beyond ±90, and the GPS pair used in the mosque test gets no result, so
        // both calls give null.
        assertNull(Utils.getAdressMap(95, 35.2544, "en"));
        assertNull(Utils.getAdressMap(31.857, 35.444, "en"));
        // A request made without a key is expected to give null as well.
        RootApplication.APIGOOGLE = "";
        assertNull(Utils.getAdressMap(32.2211, 35.2544, "en"));
    }

    private NearbyMosque openMosques() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mosque button starts NearbyMosque, and that started intent is what the screen is
        // built from.
        main.onMosquee(null);
        return Robolectric.buildActivity(NearbyMosque.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mosquesAroundTheCityNearestFirstWithDistances() throws Exception {
        startStub();
        store("ar", "32.2211", "35.2544", "0.0");
        NearbyMosque screen = openMosques();
        ListView list = screen.findViewById(R.id.list_mosquees);
        // Rows come nearest first. Below 1 km the distance is whole metres, and above it
        // kilometres with two decimals.
        String[][] expected = {{"مسجد النصر", "~719 m"}, {"المسجد الكبير", "~825 m"}, {"مسجد رفيديا", "~2.37 km"}};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(ArabicUtilities.reshapeSentence(expected[i][0]), text(row, R.id.tv_mosquee_titre1));
            // The second line of every row is the reshaped locality that the lookup found.
            assertEquals(ArabicUtilities.reshapeSentence("نابلس"), text(row, R.id.tv_mosquee_titre2));
            assertEquals(expected[i][1], text(row, R.id.tv_mosquee_radius));
        }
        // Both the spinner and the message are hidden once results arrive.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_mosquees).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_mosquees_message).getVisibility());
    }

    @Test
    public void farFromAnyMosqueOrWithoutStandInTheMessageShows() throws Exception {
        startStub();
        // latGps "31.857" switches the position to the GPS pair, where the test expects no mosque,
        // so mosques_none shows.
        store("en", "32.2211", "35.2544", "31.857");
        NearbyMosque screen = openMosques();
        TextView message = screen.findViewById(R.id.tv_mosquees_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(screen.getString(R.string.mosques_none), message.getText().toString());
        stub.stop();
        stub = null;
        store("en", "32.2211", "35.2544", "0.0");
        screen = openMosques();
        message = screen.findViewById(R.id.tv_mosquees_message);
        // Without MapsStub the search fails, which gives mosques_failed and an empty list.
        assertEquals(screen.getString(R.string.mosques_failed), message.getText().toString());
        assertEquals(0, ((ListView) screen.findViewById(R.id.list_mosquees)).getAdapter().getCount());
    }
}
