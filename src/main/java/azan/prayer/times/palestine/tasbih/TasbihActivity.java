/*
 * Tasbih counter whose only state is the stored preference: each change writes the new value
 * through show, which also updates the text view.
 */
package azan.prayer.times.palestine.tasbih;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;
import azan.prayer.times.palestine.utils.Prefs;

/**
 * A tap on the counter adds one; the count is stored at once under tasbih_counter_key.
 */
public class TasbihActivity extends ActivityLocale {
    private TextView count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasbih);
        setTitle(R.string.label_tasbih);
        count = (TextView) findViewById(R.id.tasbih_count);
        // The count survives restarts because it is read back from the preference on every create.
        show(Prefs.getPrefIntId(R.string.tasbih_counter_key));
    }

    /**
     * The public void method(View) signature is the form android:onClick handlers need. The count
     * is taken from the preference, not the text, so both stay in step.
     */
    public void onCount(View v) {
        show(Prefs.getPrefIntId(R.string.tasbih_counter_key) + 1);
    }

    public void onReset(View v) {
        show(0);
    }

    private void show(int n) {
        Prefs.setPrefIntId(R.string.tasbih_counter_key, n);
        count.setText(String.valueOf(n));
    }
}
