/*
 * Runs no assertions. It starts MainActivity in Robolectric with a stored language and city,
 * prints each visible, non-empty text on the main screen with its view's resource name, and draws
 * the whole window into a PNG.
 */
package azan.prayer.times.palestine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.TimeZone;

/**
 * The app's start in its host here, Robolectric: RootApplication, then MainActivity with a
 * language and a city (Jerusalem, GMT+2) stored. Prints the main screen's texts and saves
 * target/main-screen.png.
 * Run with: mvn -B test -Dtest=StartApp (left out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Setting the default zone makes the shown times independent of the machine running the
        // test. The language comes from the lang system property and defaults to en.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Hebron"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("perf_lang", System.getProperty("lang", "en"))
                .putString("location_key_city_id", "10")
                .putString("location_key_city_name", "Jerusalem")
                .putString("location_key_city_timezone", "2")
                .commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        print(root);
        // The decor view has a non-zero size only because setup() has already laid it out at the
        // configured qualifiers. NATIVE graphics mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A shown, non-empty TextView is printed and not searched further. Any other ViewGroup is
        // walked depth first in child order. Views without a positive id are labelled with the
        // name of android's text1.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getResources().getResourceEntryName(view.getId() > 0 ? view.getId() : android.R.id.text1)
                    + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
