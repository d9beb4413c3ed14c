package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;

public class SoundAthanDialog extends Dialog {
    public SoundAthanDialog(Activity activity) {
        super(activity);
    }

    public SoundAthanDialog(Activity activity, int positionKey, int pathKey, int sourceKey) {
        super(activity);
    }
}
