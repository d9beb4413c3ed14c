/*
 * Shows the adhan recordings that can be fetched and marks which of them are already saved on the
 * device. The arrays names and files run in parallel, so row i shows names[i] and downloads or
 * checks files[i]. A row's check mark always comes from the folder, recomputed on every resume and
 * after every tap, and never from the ListView's own toggle. A tap on a missing row hands the
 * transfer to the system DownloadManager, which keeps working after this screen closes.
 */
package azan.prayer.times.palestine.adandownloader;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

import java.io.File;

/**
 * The adhans of the adhan server (adhan_server_url + file name). A row is checked once its file
 * is in the app's external AdhanMuslim folder (DownloadManager writes nowhere else on Android 10+);
 * tapping a missing one queues its download into that folder and stores the request id under
 * "Download_ID".
 */
public class AdanDownloader extends ActivityLocale implements AdapterView.OnItemClickListener {

    /**
     * names and files are read from two resource arrays; files must be at least as long as names,
     * or a tap on a later row indexes past its end.
     */
    ListView lv;
    String[] names, files;

    /**
     * Goes through the application instance, so callers need no activity to find the same folder.
     */
    public static File folder() {
        return RootApplication.instance().getExternalFilesDir("AdhanMuslim");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootApplication.refreshLang();
        setTitle(R.string.menu_download_adan);
        names = getResources().getStringArray(R.array.adhan_download_names);
        files = getResources().getStringArray(R.array.adhan_download_files);
        lv = new ListView(this);
        // Multiple-choice mode gives each row its own check box, used here only to show whether
        // the file is on disk.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        lv.setOnItemClickListener(this);
        setContentView(lv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        // Row i is checked exactly when files[i] exists in folder(), so a partly written or still
        // pending file is reported by whatever File.exists says.
        for (int i = 0; i < files.length; i++)
            lv.setItemChecked(i, new File(folder(), files[i]).exists());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same File object is both the presence test and the download destination, so a
        // finished download makes refresh check this row.
        File file = new File(folder(), files[position]);
        // For a file already present nothing is queued; the tap only flipped the check, and the
        // refresh below restores it.
        if (!file.exists()) {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(getString(R.string.adhan_server_url) + files[position]));
            request.setTitle(names[position]);
            request.setDestinationUri(Uri.fromFile(file));
            long downloadId = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
            // Only the latest request id is kept: tapping a second missing row before the first
            // finishes overwrites the stored id.
            RootApplication.preferences.edit().putLong("Download_ID", downloadId).apply();
        }
        // A tap toggles the row's check: show the folder's state again.
        refresh();
    }
}
