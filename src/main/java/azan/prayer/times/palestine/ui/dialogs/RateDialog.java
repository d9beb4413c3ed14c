/*
 * Rating prompt whose three buttons each record a state string, and one of them opens the store
 * page for this app's package.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.utils.Prefs;

/**
 * Asks for a rating and shows itself. Each choice stores its state under rate_state_key; only
 * later_state lets MainActivity.RateMe ask again.
 */
public class RateDialog extends Dialog implements View.OnClickListener {
    /**
     * Public so other classes can compare the stored state against it.
     */
    public static String later_state = "later";
    private final Activity activity;

    public RateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        RootApplication.refreshLang();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.rate_now).setOnClickListener(this);
        findViewById(R.id.rate_later).setOnClickListener(this);
        findViewById(R.id.rate_never).setOnClickListener(this);
        show();
    }

    @Override
    public void onClick(View v) {
        // The default covers the never button and any other id that reaches here.
        String state = "never";
        if (v.getId() == R.id.rate_now) {
            state = "rated";
            // The link is built from getPackageName, so it always points at the app that is
            // running.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        } else if (v.getId() == R.id.rate_later) {
            state = later_state;
            // Records when the later choice was made, as a base for deciding when to ask again.
            Prefs.setPrefLongId(R.string.rate_later_time_key, System.currentTimeMillis());
        }
        // Written for every choice, so the last tap replaces any earlier state.
        Prefs.setPrefStringId(R.string.rate_state_key, state);
        dismiss();
    }
}
