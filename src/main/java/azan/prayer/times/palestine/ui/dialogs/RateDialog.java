package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;

public class RateDialog extends Dialog {
    public static String later_state = "later";

    public RateDialog(Activity activity) {
        super(activity);
    }
}
