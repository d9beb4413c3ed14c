/*
 * Queries the Google Places nearby-search web service around a point and turns the JSON reply into
 * a PlacesList. GetPlaceJson builds the request URL with getUrl, fetches the body with GetHTTP,
 * then copies the name, vicinity and coordinates of each result into Place objects. Failures
 * during the fetch and parse are caught and printed rather than thrown, so the caller gets back
 * whatever list was built up to that point.
 */
package azan.prayer.times.palestine.nearbymosque;

import android.util.Log;
import android.widget.Button;

import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.utils.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaces {

    private String httpData;
    /**
     * Fallback type string, sent without encoding, used only if URL-encoding the full list fails.
     */
    private static final String TYPE_MOSQUEE = "mosque|mosquee|xhami";
    /**
     * Pipe-separated search terms sent as the type parameter; getUrl URL-encodes the whole string,
     * pipes included.
     */
    private static final String TYPE_MOSQUEE2 = "mosque|mosquée|xhami|Moschee|" +
            "\u0574\u0566\u056f\u056b\u0569|m\u0259scid|meskita|džamija|mesquita|mosk" +
            "é|mezquita|moskeo|mošee|moskeija|mosquee|\u03c4\u03b6\u03b1\u03bc\u03af" +
            "|Masjida|mesjid|mosku|moschea|\u30e2\u30b9\u30af|\u045f\u0430\u043c" +
            "\u0438\u0458\u0430\u0442\u0430|moskea|moskee|mosk\u00e9|\u0a2e\u0a38" +
            "\u0a1c\u0a3f\u0a26|meczet|moschee|\u043c\u0435\u0447\u0435\u0442\u044c" +
            "|\u045f\u0430\u043c\u0438\u0458\u0430|me\u0161ita|masaajidka|\u0e21\u0e31" +
            "\u0e2a\u0e22\u0e34\u0e14|cami|\u0645\u0633\u062c\u062f|جامع";

    private Button btn;

    private String getUrl(double latitude, double longitude, double radius, String types)
    {
        String strRaius, strLocation, strType;
        String KEY;
        String encodeType;
        try
        {
            encodeType = URLEncoder.encode(types, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            encodeType = TYPE_MOSQUEE;
            e.printStackTrace();
        }
        // Coordinates and radius use Java's default double formatting, so a radius of 1000 becomes
        // "&radius=1000.0".
        strLocation = "location=" + latitude + "," + longitude;
        strRaius = "&radius=" + radius;
        strType = "&language=" + Prefs.getPrefString("perf_lang");
        strType += "&type=" + encodeType;
        KEY = "&key=" + RootApplication.APIGOOGLE;


        String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
        url += strLocation + strRaius + strType;
        url += "&sensor=true";
        url += KEY;
        return url;
    }

    public String GetHTTP(String strURL) throws IOException
    {
        httpData = "";
        HttpsURLConnection con;
        URL url = new URL(strURL);
        con = (HttpsURLConnection) url.openConnection();
        StringBuilder sb = new StringBuilder();
        BufferedReader br;
        // On a read failure the exception is printed and the method returns whatever lines were
        // read, possibly an empty string. Line breaks are dropped because lines are appended
        // without separators.
        try
        {
            br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = "";
            while ((line = br.readLine()) != null)
                sb.append(line);
            br.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether or not the read succeeded, releasing the connection.
            con.disconnect();
        }
        return sb.toString();
    }

    public PlacesList GetPlaceJson(double lat, double lon, int rayon)
    {
        String strURL = getUrl(lat, lon, rayon, TYPE_MOSQUEE2);
        PlacesList placeList = new PlacesList();
        try
        {
            String jsonData = GetHTTP(strURL);
            JSONObject jObject;
            JSONArray jArray = null;
            // An empty or non-JSON body throws here and is caught by the outer handler, leaving
            // placeList without a status or results.
            jObject = new JSONObject(jsonData);

            jArray = jObject.getJSONArray("results");

            placeList.status = jObject.getString("status");

            for (int i = 0; i < jArray.length(); i++)
            {
                Place mosque = new Place();
                // This per-result catch logs and skips a result that lacks geometry, vicinity,
                // name or coordinates, while the remaining results are still added.
                try
                {

                    JSONObject result = jArray.getJSONObject(i);
                    JSONObject locationJSONObject = result.getJSONObject("geometry").getJSONObject("location");

                    mosque.vicinity = result.getString("vicinity");
                    mosque.name = result.getString("name");
                    // Coordinates are read as strings and then parsed, so numeric JSON values are
                    // accepted through their string form.
                    mosque.lat = Double.valueOf(locationJSONObject.getString("lat"));
                    mosque.lng = Double.valueOf(locationJSONObject.getString("lng"));
                    placeList.results.add(mosque);

                }
                catch (JSONException e)
                {
                    Log.v("PLACES", "missing value");
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return placeList;
    }


}
