/*
 * Shows the activity_show_adan_v2 layout and lets a click handler switch the imageinfo button
 * between visible and invisible.
 */
package azan.prayer.times.palestine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

public class TestActivity extends AppCompatActivity {


    private ImageButton imgeinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_adan_v2);

        imgeinfo = (ImageButton) findViewById(R.id.imageinfo);


    }

    /**
     * Any state other than INVISIBLE, including GONE, leads to INVISIBLE, so repeated calls
     * alternate between those two.
     */
    public void onShowInfo(View view) {
        if (imgeinfo.getVisibility() == View.INVISIBLE) {
            imgeinfo.setVisibility(View.VISIBLE);
        } else {
            imgeinfo.setVisibility(View.INVISIBLE);
        }
    }
}
