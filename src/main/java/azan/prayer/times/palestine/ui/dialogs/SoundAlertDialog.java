/*
 * Reuses the sound list dialog for the three bundled alert tones and stores only the chosen row.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.utils.Prefs;

/**
 * The alert sound shared by all prayers: row i is the bundled tone raw "alert" + (i + 1), and OK
 * stores i under alert_sound_key.
 */
public class SoundAlertDialog extends SoundAthanDialog {

    public SoundAlertDialog(Activity activity) {
        super(activity, R.string.label_alert_sound);
        // Row i gets label number i, while the raw name counts from 1 as well, so row 0 plays
        // alert1.
        for (int i = 1; i <= 3; i++)
            add(activity.getString(R.string.sound_alert_n, i), raw("alert" + i));
        showList(Prefs.getPrefIntId(R.string.alert_sound_key));
    }

    @Override
    void save(int position) {
        // Only the index is stored, so the base save and its path and source keys are skipped.
        Prefs.setPrefIntId(R.string.alert_sound_key, position);
    }
}
