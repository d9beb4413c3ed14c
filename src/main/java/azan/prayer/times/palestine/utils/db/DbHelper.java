/*
 * Gives read access to a prebuilt SQLite database that SQLiteAssetHelper copies from the assets on
 * first open. Each public getter runs one fixed query through query, which turns every row into a
 * map from column name to text. getAdkar then flattens those maps to their text column.
 */
package azan.prayer.times.palestine.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's database, shipped in assets/databases/azan.db and copied on first open: the names of
 * Allah, the time zones, the cities of Palestine and the adkar.
 */
public class DbHelper extends SQLiteAssetHelper {

    public static final String DATABASE_NAME = "azan.db";
    /**
     * Passed to SQLiteAssetHelper, which compares it with the version of the copy already on the
     * device.
     */
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens the database, copying it from the assets the first time.
     */
    public SQLiteDatabase open() throws SQLiteAssetException {
        return getReadableDatabase();
    }

    /**
     * The 99 names in order; keys name_ar, name_en, meaning_en, desc_en, desc_fr.
     */
    public ArrayList<Map<String, String>> getNamesOfAllah() {
        return query("SELECT name_ar, name_en, meaning_en, desc_en, desc_fr FROM names ORDER BY id", null);
    }

    /**
     * Time zones from GMT-12 to GMT+14; keys offset (seconds), cities, time_zone.
     */
    public ArrayList<Map<String, String>> getTimeZones() {
        return query("SELECT offset, cities, time_zone FROM timezones ORDER BY id", null);
    }

    /**
     * Cities of Palestine with the name in lang ("ar", "fr", else English); keys id, name,
     * latitude, longitude, altitude, zone.
     */
    public ArrayList<Map<String, String>> getCities(String lang) {
        // Only one of three fixed column names enters the SQL, never lang itself: "fr" gives
        // name_fr, and "de" or null gives name_en.
        String column = "ar".equals(lang) ? "name_ar" : "fr".equals(lang) ? "name_fr" : "name_en";
        return query("SELECT id, " + column + " AS name, latitude, longitude, altitude, zone FROM cities ORDER BY id", null);
    }

    /**
     * Texts of the adkar of one kind (wakeup, morning, evening, sleeping), or all when kind is null.
     */
    public ArrayList<String> getAdkar(String kind) {
        ArrayList<String> list = new ArrayList<String>();
        // kind is bound as a parameter, not pasted into the SQL.
        ArrayList<Map<String, String>> rows = kind == null
                ? query("SELECT text FROM adkar ORDER BY id", null)
                : query("SELECT text FROM adkar WHERE kind = ? ORDER BY id", new String[]{kind});
        for (Map<String, String> row : rows) {
            list.add(row.get("text"));
        }
        return list;
    }

    /**
     * Each row as a HashMap from column name to text.
     */
    private ArrayList<Map<String, String>> query(String sql, String[] args) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // getReadableDatabase reuses the helper's open database, so each query does not reopen the
        // file.
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // getString turns numbers into text and SQL NULL into null. When a column name
                    // appears twice, the map keeps its last value.
                    row.put(c.getColumnName(i), c.getString(i));
                }
                list.add(row);
            }
        } finally {
            // Closed in finally, so a failed row read still frees the cursor.
            c.close();
        }
        return list;
    }
}
