/*
 * City picker: it loads the current language's cities from RootApplication.DB and lists their
 * names. A tap copies that city's fields into the location preferences and closes the screen.
 */
package azan.prayer.times.palestine.ui.settings.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.ui.adapters.SingleChoiceAdapter;
import azan.prayer.times.palestine.utils.Prefs;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

/**
 * The cities of Palestine in the current language; a pick stores the city as the location and
 * finishes.
 */
public class LocationActivity extends ActivityLocale implements AdapterView.OnItemClickListener {

    /**
     * Each map holds one city's id, name, latitude, longitude, altitude and zone, read by key in
     * onItemClick.
     */
    private ArrayList<Map<String, String>> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated and the cities are queried, so both follow the chosen
        // language.
        RootApplication.refreshLang();
        setContentView(R.layout.activity_location);
        cities = RootApplication.DB.getCities(RootApplication.getLang());
        // Row i shows cities[i]'s name, which lets onItemClick look the city up by position.
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = cities.get(i).get("name");
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new SingleChoiceAdapter(this, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, String> city = cities.get(position);
        Prefs.setPrefStringId(R.string.location_key_city_id, city.get("id"));
        Prefs.setPrefStringId(R.string.location_key_city_name, city.get("name"));
        Prefs.setPrefStringId(R.string.location_key_city_lat, city.get("latitude"));
        Prefs.setPrefStringId(R.string.location_key_city_lon, city.get("longitude"));
        Prefs.setPrefStringId(R.string.location_key_city_alt, city.get("altitude"));
        Prefs.setPrefStringId(R.string.location_key_city_timezone_name, city.get("zone"));
        // Standard offset in whole hours, as RootApplication seeds it; daylight saving is apart.
        Prefs.setPrefStringId(R.string.location_key_city_timezone,
                String.valueOf(TimeZone.getTimeZone(city.get("zone")).getRawOffset() / 3600000));
        // Fixed country values written with every city pick.
        Prefs.setPrefStringId(R.string.location_key_country_id, "184");
        Prefs.setPrefStringId(R.string.location_key_country_name, getString(R.string.country_name));
        Prefs.setPrefStringId(R.string.location_key_country_p, "21");
        // A stored GPS pair would win over the city.
        Prefs.setPrefStringId(R.string.location_key_city_lat_gps, "0.0");
        Prefs.setPrefStringId(R.string.location_key_city_lon_gps, "0.0");
        // Returns to the caller, whose onResume can show the new location.
        finish();
    }
}
