/*
 * Dialog that edits one prayer's alert settings, identified by the preference key ids passed in.
 * The constructor reads each stored value into a control: the type list, a volume bar and a
 * minutes bar it adds to the type layout. onClick writes the controls back only on OK. The
 * activation check is not part of that step: PrefCheckable stores it on every toggle, so Cancel
 * does not undo it.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.ui.adapters.SingleChoiceAdapter;
import azan.prayer.times.palestine.ui.settings.activities.ActivateAlertAdhanActivity;
import azan.prayer.times.palestine.ui.views.PrefCheckable;
import azan.prayer.times.palestine.utils.Prefs;

/**
 * One prayer's alert, like ActivateAdhanDialog: the activation check, the type, the volume 0..15
 * and the minutes (1..60) before the adhan. OK stores them and refreshes the host. Shows itself.
 */
public class AlertAdhanDialog extends Dialog implements View.OnClickListener {
    /**
     * Used to refresh the host after saving.
     */
    Activity parent_activity;
    ListView lv;
    SeekBar seekbar_volume, seekbar_time;
    /**
     * Resource ids of preference keys, kept for onClick.
     */
    int type_key, volume_key, time_key;

    public AlertAdhanDialog(Activity com, int title_key, int activate_key, int type_key,
            int volume_key, int time_key) {
        super(com, R.style.PauseDialog);
        // Runs before setContentView, so the inflated texts use the app's chosen language.
        RootApplication.refreshLang();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_adhan);
        parent_activity = com;
        this.type_key = type_key;
        this.volume_key = volume_key;
        this.time_key = time_key;
        // Fills the whole screen; the transparent decor view leaves only the layout's own
        // background showing.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        ((TextView) findViewById(R.id.dialog_title)).setText(title_key);
        findViewById(R.id.CancleButton).setOnClickListener(this);
        findViewById(R.id.OkButton).setOnClickListener(this);
        // The alert sound is shared by all prayers (SoundAlertDialog), not set here.
        findViewById(R.id.soundAlhan).setVisibility(View.GONE);

        lv = (ListView) findViewById(R.id.list);
        lv.setAdapter(new SingleChoiceAdapter(getContext(), com.getResources().getStringArray(R.array.alert_type)));
        // Rows line up by position: alert_type gives the shown labels and alert_type_short the
        // stored values, so both arrays must keep the same order.
        lv.setItemChecked(Prefs.getArrayId(R.array.alert_type_short, Prefs.getKeyId(type_key)), true);
        ActivateAdhanDialog.setListViewHeightBasedOnItems(lv);
        // Because min is 0, progress equals the volume, and onClick stores the progress unchanged.
        seekbar_volume = seekBar((TextView) findViewById(R.id.tv_volume), (SeekBar) findViewById(R.id.seekBar_volume),
                "", 0, 15, Prefs.getPrefIntId(volume_key));

        // The minutes row goes under the type list.
        final LinearLayout type = (LinearLayout) findViewById(R.id.layout_type_alert);
        TextView tv_time = new TextView(getContext());
        tv_time.setId(R.id.tv_time);
        seekbar_time = new SeekBar(getContext());
        seekbar_time.setId(R.id.seekBar_time);
        type.addView(tv_time);
        type.addView(seekbar_time);
        // The bar runs 0..59 and shows progress + 1. A stored 10 becomes progress 9 and reads "…:
        // 10". A stored 0 gives -1, which SeekBar clamps to 0, so it reads 1.
        seekBar(tv_time, seekbar_time, com.getString(R.string.label_minutes_before) + ": ", 1, 60,
                Prefs.getPrefIntId(time_key));

        // The check is stored as it toggles; the settings show while it is on.
        final View volume = findViewById(R.id.layout_volume);
        PrefCheckable check = (PrefCheckable) findViewById(R.id.checkactivate);
        check.setKey(Prefs.getKeyId(activate_key));
        PrefCheckable.OnCheckedListen listen = new PrefCheckable.OnCheckedListen() {
            public void onCheck(boolean isChecked) {
                type.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                volume.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        };
        // Sets the first visibility from the stored state; the listener then only reacts to later
        // toggles.
        listen.onCheck(check.isChecked());
        check.setOnCheckedListen(listen);
        show();
    }

    // The text shows prefix + value, value = progress + min.
    private SeekBar seekBar(final TextView text, SeekBar bar, final String prefix, final int min, int max, int value) {
        // SeekBar counts from 0, so the range is shifted by min.
        bar.setMax(max - min);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text.setText(prefix + (progress + min));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        bar.setOnSeekBarChangeListener(listener);
        bar.setProgress(value - min);
        // setProgress does not notify when the progress is unchanged (for example 0 to 0), so the
        // listener is called directly to fill the text.
        listener.onProgressChanged(bar, bar.getProgress(), false);
        return bar;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.OkButton) {
            Prefs.setPrefStringId(type_key, Prefs.getArrayItem(R.array.alert_type_short, lv.getCheckedItemPosition()));
            Prefs.setPrefIntId(volume_key, seekbar_volume.getProgress());
            // Adds back the min of 1 that seekBar subtracted.
            Prefs.setPrefIntId(time_key, seekbar_time.getProgress() + 1);
            // Other hosts only lose the dialog; nothing else is updated.
            if (parent_activity instanceof ActivateAlertAdhanActivity)
                ((ActivateAlertAdhanActivity) parent_activity).refresh();
        }
        dismiss();
    }
}
