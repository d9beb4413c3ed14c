/*
 * One ListView serves two stages: the first tap picks a reciter and swaps the rows to the sura
 * list, and every later tap streams that sura from the server. reciter stays set, so this screen
 * never shows the reciter list again. At most one MediaPlayer exists at a time; it is released
 * before the next sura starts and when the screen pauses.
 */
package azan.prayer.times.palestine.coran;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

import java.io.IOException;
import java.util.Locale;

/** Reciters, then suras streamed from the recitations server. */
public class CoranRecitersList extends ActivityLocale implements AdapterView.OnItemClickListener {
    /**
     * -1 means no reciter has been chosen yet; it doubles as the stage flag.
     */
    private int reciter = -1;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciters);
        show(R.array.quran_reciters);
    }

    private void show(int array) {
        ListView list = (ListView) findViewById(R.id.list_reciters);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(array)));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (reciter < 0) {
            reciter = position;
            // In the sura list, position p stands for sura p + 1.
            show(R.array.quran_suras);
            return;
        }
        stopPlaying(null);
        player = new MediaPlayer();
        try {
            // quran_reciter_folders runs parallel to quran_reciters; the sura number is padded to
            // three digits, so position 0 gives "/001.mp3" and position 113 gives "/114.mp3".
            player.setDataSource(getString(R.string.quran_server_url) + "/" + getResources().getStringArray(R.array.quran_reciter_folders)[reciter]
                    + String.format(Locale.US, "/%03d.mp3", position + 1));
            // prepareAsync keeps network buffering off the UI thread, and playback starts only
            // once the player is prepared.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (IOException e) {
            // A failed setDataSource releases the half-built player, leaving player null.
            stopPlaying(null);
        }
    }

    /**
     * Takes a View so a layout button can call it through onClick.
     */
    public void stopPlaying(View v) {
        if (player != null)
            player.release();
        player = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlaying(null);
    }
}
