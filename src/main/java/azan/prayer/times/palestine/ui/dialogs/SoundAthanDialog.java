/*
 * Sound picker that builds two parallel lists, names and paths, through add, and shows them with
 * showList. Bundled sounds come first as android.resource URIs, then the files of
 * AdanDownloader.folder sorted by path. keys holds position, path and source triples; save writes
 * the chosen row to every triple in one editor. A row tap previews through audio, and dismissing
 * in any way cancels that playback.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.adandownloader.AdanDownloader;
import azan.prayer.times.palestine.ui.adapters.SingleChoiceAdapter;
import azan.prayer.times.palestine.utils.AudioHelper;
import azan.prayer.times.palestine.utils.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bundled adhans, then the AdhanMuslim folder's files. A tap previews; OK stores position,
 * path and source ("raw" or "file"): the shared form under the athan_sound_* keys and every
 * prayer's. Closing stops the preview. Shows itself.
 */
public class SoundAthanDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
    /**
     * Bundled adhans in row order; RAW[0] also seeds the AudioHelper.
     */
    static final String[] RAW = {"azan1", "azan3"};
    Activity mContext;
    ListView lv;
    AudioHelper audio;
    // Position, path and source key triples.
    String[] keys;
    /**
     * Row i of the list is names[i] and plays paths[i].
     */
    final List<String> names = new ArrayList<String>(), paths = new ArrayList<String>();

    public SoundAthanDialog(Activity activity) {
        // Without explicit keys the choice goes to the shared triple and to all six prayer
        // triples.
        this(activity, allKeys());
    }

    public SoundAthanDialog(Activity activity, int positionKey, int pathKey, int sourceKey) {
        // Edits a single triple given by resource ids.
        this(activity, new String[]{Prefs.getKeyId(positionKey), Prefs.getKeyId(pathKey), Prefs.getKeyId(sourceKey)});
    }

    // The shared keys, then each prayer's (a key's value is its resource name).
    private static String[] allKeys() {
        // Index i takes its field from i % 3 and its suffix from i / 3. For example, i = 4 gives
        // "athan_sound_path_key_fajr", and i 0..2 give the shared keys with no suffix.
        String[] prayers = {"", "_fajr", "_dohr", "_Asr", "_Maghrib", "_Isha", "_Jomooa"}, keys = new String[21];
        for (int i = 0; i < 21; i++)
            keys[i] = "athan_sound_" + new String[]{"position", "path", "source"}[i % 3] + "_key" + prayers[i / 3];
        return keys;
    }

    private SoundAthanDialog(Activity activity, String[] keys) {
        this(activity, R.string.label_adhan_sound);
        this.keys = keys;
        for (int i = 0; i < RAW.length; i++)
            add(activity.getString(R.string.sound_adhan_n, i + 1), raw(RAW[i]));
        // listFiles returns null when the folder does not exist or cannot be read; no files are
        // then listed.
        File[] files = AdanDownloader.folder().listFiles();
        if (files != null) {
            // Sorting by path keeps file rows in a stable order between openings.
            Arrays.sort(files);
            for (File file : files)
                if (file.isFile())
                    add(file.getName(), file.getAbsolutePath());
        }
        // The check is matched by stored path, not by position, so added or removed files do not
        // shift it. An unknown path gives -1, and no row is checked.
        showList(paths.indexOf(Prefs.getPrefString(keys[1])));
    }

    // Without rows: the caller adds them and calls showList.
    SoundAthanDialog(Activity activity, int title) {
        super(activity, R.style.PauseDialog);
        RootApplication.refreshLang();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sound_alert);
        mContext = activity;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        findViewById(R.id.CancleButton).setOnClickListener(this);
        findViewById(R.id.OkButton).setOnClickListener(this);
        lv = (ListView) findViewById(R.id.list);
        // A long list shrinks rather than pushing the buttons off the screen.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lv.getLayoutParams();
        // A height of 0 with weight 1 lets the list take only the space that is left.
        lp.height = 0;
        lp.weight = 1;
        lv.setOnItemClickListener(this);
        setOnDismissListener(this);
        audio = new AudioHelper(activity, AudioManager.STREAM_MUSIC, RAW[0], 11);
    }

    String raw(String name) {
        // Bundled sounds are addressed by package and raw name; these never begin with "/", which
        // save relies on.
        return "android.resource://" + mContext.getPackageName() + "/raw/" + name;
    }

    void add(String name, String path) {
        names.add(name);
        paths.add(path);
    }

    void showList(int checked) {
        // The adapter copies names at this moment, so rows added later do not appear.
        lv.setAdapter(new SingleChoiceAdapter(getContext(), names.toArray(new String[0])));
        if (checked >= 0)
            lv.setItemChecked(checked, true);
        show();
    }

    void save(int position) {
        String path = paths.get(position);
        SharedPreferences.Editor editor = RootApplication.preferences.edit();
        // Each triple receives the same position and path, so all prayers in keys end up on one
        // sound.
        for (int i = 0; i < keys.length; i += 3)
            editor.putInt(keys[i], position).putString(keys[i + 1], path)
                    .putString(keys[i + 2], path.startsWith("/") ? "file" : "raw");
        // apply writes the edits in the background, all in one commit.
        editor.apply();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        audio.setUriString(paths.get(position), "");
        audio.play();
    }

    public void onClick(View v) {
        // OK with nothing checked closes without saving.
        if (v.getId() == R.id.OkButton && lv.getCheckedItemPosition() >= 0)
            save(lv.getCheckedItemPosition());
        dismiss();
    }

    public void onDismiss(DialogInterface dialog) {
        // Also runs on back or outside taps, since it is the dismiss listener and not a button
        // handler.
        audio.cancel();
    }
}
