/*
 * Reads and writes the app's settings in one shared store, and addresses entries either by key
 * string or by the string resource whose text is the key. Getters never return null for strings
 * and fall back to 0 or false. Coordinates and offsets stored as text are parsed by
 * getPrefDoubleId. Higher-level readers such as getPrefPosition and getPrefLocation combine
 * several entries, and autoDaylight derives a flag from the stored zone name.
 */
package azan.prayer.times.palestine.utils;

import android.content.SharedPreferences;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers over the default SharedPreferences (RootApplication.preferences, the store the
 * language listener watches). The ...Id variants take the string resource id of the key, and the
 * setDefault... ones write only when the key is absent.
 */
public class Prefs {

    private static SharedPreferences prefs() {
        // Every helper goes through this static field, so none of them can be used before
        // RootApplication has set it.
        return RootApplication.preferences;
    }

    public static String getKeyId(int resId) {
        // Both addressing styles reach the same entry: an Id call equals the string call made with
        // the resource's text.
        return RootApplication.instance().getString(resId);
    }

    public static boolean isExist(String key) {
        return prefs().contains(key);
    }

    public static boolean isExistId(int keyId) {
        return isExist(getKeyId(keyId));
    }

    // Getters: a missing key gives "", 0 or false, never null.

    public static String getPrefString(String key) {
        return prefs().getString(key, "");
    }

    public static String getPrefStringId(int keyId) {
        return getPrefString(getKeyId(keyId));
    }

    /**
     * A number stored as a string, 0 when it is missing or not a number.
     */
    public static double getPrefDoubleId(int keyId) {
        try {
            // "32.2211" gives 32.2211, while "" for a missing entry or "abc" throws
            // NumberFormatException and gives 0, so an absent coordinate reads as 0.
            return Double.parseDouble(getPrefStringId(keyId));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * {latitude, longitude}: the stored GPS pair when its latitude is non-zero, else the city's.
     */
    public static double[] getPrefPosition() {
        // The GPS pair is chosen by its latitude alone: lat_gps "0.0" gives the city pair, and
        // lat_gps "31.857" gives {31.857, lon_gps}. A real GPS latitude of exactly 0 also falls
        // back to the city.
        boolean gps = getPrefDoubleId(R.string.location_key_city_lat_gps) != 0;
        return new double[]{getPrefDoubleId(gps ? R.string.location_key_city_lat_gps : R.string.location_key_city_lat),
                getPrefDoubleId(gps ? R.string.location_key_city_lon_gps : R.string.location_key_city_lon)};
    }

    public static int getPrefIntId(int keyId) {
        // getInt throws ClassCastException if the entry was stored as another type, such as a
        // string.
        return prefs().getInt(getKeyId(keyId), 0);
    }

    public static long getPrefLongId(int keyId) {
        return prefs().getLong(getKeyId(keyId), 0);
    }

    public static boolean getPrefBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static boolean getPrefBooleanId(int keyId) {
        return getPrefBoolean(getKeyId(keyId));
    }

    // Setters go through the editor, so the change listener fires.

    public static void setPrefString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void setPrefStringId(int keyId, String value) {
        setPrefString(getKeyId(keyId), value);
    }

    public static void setPrefIntId(int keyId, int value) {
        prefs().edit().putInt(getKeyId(keyId), value).apply();
    }

    public static void setPrefLongId(int keyId, long value) {
        prefs().edit().putLong(getKeyId(keyId), value).apply();
    }

    public static void setPrefBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    // Defaults: written only when the key is absent.

    public static void setDefaultPrefString(String key, String value) {
        if (!isExist(key))
            setPrefString(key, value);
    }

    public static void setDefaultPrefStringId(int keyId, String value) {
        setDefaultPrefString(getKeyId(keyId), value);
    }

    public static void setDefaultPrefInt(String key, int value) {
        // Writes straight through the editor because there is no String-keyed int setter here; the
        // stored result is the same.
        if (!isExist(key))
            prefs().edit().putInt(key, value).apply();
    }

    public static void setDefaultPrefIntId(int keyId, int value) {
        setDefaultPrefInt(getKeyId(keyId), value);
    }

    public static void setDefaultPrefBoolean(String key, boolean value) {
        if (!isExist(key))
            setPrefBoolean(key, value);
    }

    public static void setDefaultPrefBooleanId(int keyId, boolean value) {
        setDefaultPrefBoolean(getKeyId(keyId), value);
    }

    public static void setDefaultPrefLong(String key, long value) {
        if (!isExist(key))
            prefs().edit().putLong(key, value).apply();
    }

    public static void setDefaultPrefLongId(int keyId, long value) {
        setDefaultPrefLong(getKeyId(keyId), value);
    }

    // Arrays

    /**
     * Index in the array of the value stored under prefKey, -1 when it is not there.
     */
    public static int getArrayId(int arrayId, String prefKey) {
        return getIndexArrayFromVal(arrayId, getPrefString(prefKey));
    }

    /**
     * Index in the array of the value, -1 when it is not there.
     */
    public static int getIndexArrayFromVal(int arrayId, String value) {
        // indexOf compares with equals and returns the first match, so a value that appears twice
        // maps to its first row.
        return Arrays.asList(RootApplication.instance().getResources().getStringArray(arrayId)).indexOf(value);
    }

    /**
     * The item at index, "" when index is out of range (e.g. -1 for no checked row).
     */
    public static String getArrayItem(int arrayId, int index) {
        String[] items = RootApplication.instance().getResources().getStringArray(arrayId);
        return index >= 0 && index < items.length ? items[index] : "";
    }

    /**
     * The stored location, or null until a city id has been stored.
     */
    public static MyLocation getPrefLocation() {
        // Only the city id gates the result, so a name or coordinate missing beside it reads as ""
        // or 0. The coordinates are the city pair, never the GPS pair that getPrefPosition may
        // prefer.
        if (!isExistId(R.string.location_key_city_id))
            return null;
        return new MyLocation(getPrefStringId(R.string.location_key_city_name),
                getPrefStringId(R.string.location_key_country_name),
                getPrefDoubleId(R.string.location_key_city_lat),
                getPrefDoubleId(R.string.location_key_city_lon),
                getPrefDoubleId(R.string.location_key_city_timezone));
    }

    /**
     * Stores in activate_key_daylight whether the stored zone is in daylight saving time now.
     */
    public static void autoDaylight() {
        // An unrecognised zone name yields GMT, which has no daylight saving, so the flag becomes
        // false.
        TimeZone zone = TimeZone.getTimeZone(getPrefStringId(R.string.location_key_city_timezone_name));
        // The flag reflects only the moment of the call and changes again only when autoDaylight
        // is called again.
        setPrefBoolean(getKeyId(R.string.activate_key_daylight), zone.inDaylightTime(new Date()));
    }
}
