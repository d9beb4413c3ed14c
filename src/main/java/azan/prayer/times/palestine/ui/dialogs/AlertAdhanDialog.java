package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;

public class AlertAdhanDialog extends Dialog {
    public AlertAdhanDialog(Activity activity, int title, int activateKey, int typeKey, int volumeKey, int timeKey) {
        super(activity);
    }
}
