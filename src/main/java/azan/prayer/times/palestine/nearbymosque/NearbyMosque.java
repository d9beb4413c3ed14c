/*
 * Reads the stored position and runs the Places search on a background thread with AsyncTask. Back
 * on the UI thread it measures each result's distance from that same point, sorts the rows nearest
 * first and hands them to MosqueesAdapter. The progress view is hidden in every case, and an empty
 * list shows a message that tells no-results apart from a failed search by the status.
 */
package azan.prayer.times.palestine.nearbymosque;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;
import azan.prayer.times.palestine.utils.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Mosques within RADIUS meters of the stored position (the GPS pair when its latitude is non-zero,
 * else the city), nearest first, from the Places nearby search.
 */
public class NearbyMosque extends ActivityLocale {

    /**
     * In meters.
     */
    private static final int RADIUS = 5000;
    /**
     * Captured once, so the query and the distance sums use the same point.
     */
    private double lat, lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_mosque);
        setTitle(R.string.menu_mosques);
        double[] position = Prefs.getPrefPosition();
        lat = position[0];
        lon = position[1];
        new Search().execute();
    }

    private class Search extends AsyncTask<Void, Void, PlacesList> {
        @Override
        protected PlacesList doInBackground(Void... params) {
            // Runs off the UI thread; its return value is what onPostExecute receives.
            return new GooglePlaces().GetPlaceJson(lat, lon, RADIUS);
        }

        @Override
        protected void onPostExecute(PlacesList places) {
            findViewById(R.id.progress_mosquees).setVisibility(View.GONE);
            ArrayList<Map<String, String>> rows = new ArrayList<>();
            // distanceBetween writes the distance in meters to element 0, so one array is reused
            // for every place.
            float[] meters = new float[1];
            for (Place place : places.results) {
                Location.distanceBetween(lat, lon, place.lat, place.lng, meters);
                HashMap<String, String> row = new HashMap<>();
                row.put("name", place.name);
                row.put("lieu", place.vicinity);
                // The rows are Map<String, String> for the adapter, so the distance is kept as
                // text and parsed back for sorting.
                row.put("distance", String.valueOf(meters[0]));
                rows.add(row);
            }
            // Compared as numbers, not text: as strings "1200.0" would sort before "900.0".
            Collections.sort(rows, (a, b) -> Float.compare(Float.parseFloat(a.get("distance")), Float.parseFloat(b.get("distance"))));
            ((ListView) findViewById(R.id.list_mosquees)).setAdapter(new MosqueesAdapter(NearbyMosque.this, rows));
            if (rows.isEmpty()) {
                TextView message = findViewById(R.id.tv_mosquees_message);
                // ZERO_RESULTS: nothing near; any other status (or none): the search failed.
                message.setText("ZERO_RESULTS".equals(places.status) ? R.string.mosques_none : R.string.mosques_failed);
                message.setVisibility(View.VISIBLE);
            }
        }
    }
}
