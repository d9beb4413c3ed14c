/*
 * Lists adhkar texts from the database, filtered by the intent's "kind" extra. Each row's text is
 * applied through ArabicUtilities.setTextArabicAdikr instead of the adapter's plain text.
 */
package azan.prayer.times.palestine.adkar;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;
import azan.prayer.times.palestine.utils.arabic.ArabicUtilities;

/**
 * The adhkar of the kind named by the extra "kind" (wakeup, morning, evening, sleeping), all when none.
 */
public class AdkarActivity extends ActivityLocale {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adkar);
        setTitle(R.string.label_adkar);
        ListView list = (ListView) findViewById(R.id.list_adkar);
        // getStringExtra gives null when the extra is absent, and that null is passed straight to
        // getAdkar.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                RootApplication.DB.getAdkar(getIntent().getStringExtra("kind"))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or recycles a simple_list_item_1 row and sets plain text;
                // the Arabic helper then overwrites it, so recycled rows are always reformatted
                // for their new position.
                TextView view = (TextView) super.getView(position, convertView, parent);
                ArabicUtilities.setTextArabicAdikr(getContext(), view, getItem(position));
                return view;
            }
        });
    }
}
