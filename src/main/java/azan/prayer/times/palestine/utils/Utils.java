/*
 * Small shared helpers: debug logging under one tag, a connectivity check, time-zone offset
 * labels, vibration patterns, and two ways of turning coordinates into an Address. getAdressMap
 * calls the Google Geocoding web service and parses its JSON by hand, while getAdressGeoCoder asks
 * the platform Geocoder. Both return null instead of throwing when the lookup fails.
 */
package azan.prayer.times.palestine.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import azan.prayer.times.palestine.RootApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class Utils {

    private static final String TAG = "AzanPalestine";

    /**
     * Vibration patterns (wait, on, off, on... in ms), one per row of vibrate_type_alert_name:
     * short, long, double.
     */
    private static final long[][] VIBRATE_PATTERNS = {
            {0, 200},
            {0, 800},
            {0, 200, 150, 200}
    };

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Hours to a label: 2 gives "GMT+2", 5.5 gives "GMT+5:30", -3.5 gives "GMT-3:30".
     */
    public static String getGTM(double hours) {
        // Works in whole minutes of the absolute value: 5.5 gives 330 minutes, so 5 hours and 30,
        // and 5.75 gives "GMT+5:45". The sign comes from hours, so -0.5 still gives "GMT-0:30".
        long minutes = Math.round(Math.abs(hours) * 60);
        String label = "GMT" + (hours < 0 ? "-" : "+") + minutes / 60;
        // Locale.US keeps the minutes in ASCII digits, whatever default locale LocaleManager has
        // set.
        return minutes % 60 == 0 ? label : label + String.format(Locale.US, ":%02d", minutes % 60);
    }

    /**
     * Hours to whole seconds: 2.0 gives 7200, so String.valueOf gives "7200" like the time-zone
     * table's offsets.
     */
    public static long getGTMSecond(double hours) {
        // 5.5 gives 19800 and -3.5 gives -12600. Rounding absorbs floating-point error in
        // fractional hours.
        return Math.round(hours * 3600);
    }

    /**
     * The pattern of a row of vibrate_type_alert_name; a row out of range gives the first.
     */
    public static long[] vibateType(int row) {
        // Each pattern starts after a wait of 0 ms. The third row vibrates 200 ms, pauses 150 ms
        // and vibrates 200 ms again. Row -1 and row 3 both fall back to the short pattern.
        return VIBRATE_PATTERNS[row >= 0 && row < VIBRATE_PATTERNS.length ? row : 0];
    }

    /**
     * Plays the pattern once.
     */
    public static void vibrate(Context context, long[] pattern) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator())
            return;
        // Repeat index -1 plays the waveform once, and VibrationEffect needs API 26.
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
    }

    /**
     * Reverse geocoding through the Google Geocoding web service: an Address in the lang locale
     * with the locality, country name and coordinates of the first result, or null when the
     * request fails or the status is not "OK". It blocks, so call it off the UI thread.
     */
    public static Address getAdressMap(double lat, double lon, String lang) {
        // lat and lon go through Double.toString, so the decimal point stays "." under any default
        // locale.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lon
                + "&language=" + lang + "&key=" + RootApplication.APIGOOGLE;
        try {
            HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            StringBuilder sb = new StringBuilder();
            // The body is read whole as UTF-8, and dropping the line breaks does not matter to the
            // JSON parser.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = br.readLine()) != null)
                    sb.append(line);
            } finally {
                con.disconnect();
            }
            JSONObject json = new JSONObject(sb.toString());
            // optString gives "" when status is absent, so a missing status also leads to null.
            if (!"OK".equals(json.optString("status")))
                return null;
            // An empty results array throws JSONException here, which is caught below and gives
            // null.
            JSONObject result = json.getJSONArray("results").getJSONObject(0);
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            Address address = new Address(new Locale(lang));
            address.setLatitude(location.getDouble("lat"));
            address.setLongitude(location.getDouble("lng"));
            JSONArray components = result.getJSONArray("address_components");
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                // Matching the quoted name inside the serialized types array keeps "sublocality"
                // from counting as "locality". A later matching component overwrites an earlier
                // one.
                String types = component.getJSONArray("types").toString();
                if (types.contains("\"locality\""))
                    address.setLocality(component.getString("long_name"));
                if (types.contains("\"country\""))
                    address.setCountryName(component.getString("long_name"));
            }
            // A result with a country but no locality still gives null.
            return address.getLocality() == null ? null : address;
        } catch (IOException | JSONException e) {
            // An HTTP error status makes getInputStream throw IOException, so that case also ends
            // here with null.
            logd("getAdressMap: " + e);
            return null;
        }
    }

    /**
     * Reverse geocoding with the platform Geocoder: the first address in the lang locale, or null.
     */
    public static Address getAdressGeoCoder(Context context, double lat, double lon, String lang) {
        try {
            List<Address> list = new Geocoder(context, new Locale(lang)).getFromLocation(lat, lon, 1);
            // The platform may return null or an empty list when nothing is found, and both give
            // null.
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (IOException e) {
            logd("getAdressGeoCoder: " + e);
            return null;
        }
    }
}
