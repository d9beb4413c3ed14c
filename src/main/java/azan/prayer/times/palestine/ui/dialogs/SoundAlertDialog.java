package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;

public class SoundAlertDialog extends Dialog {
    public SoundAlertDialog(Activity activity) {
        super(activity);
    }
}
