/*
 * Keeps a current page number, stepped by previous and next and clamped to 1..PAGES. Only the
 * "page / total" label is drawn.
 */
package azan.prayer.times.palestine.coran.reader;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

/** The Mushaf, one page at a time. */
public class MainMushaf extends ActivityLocale {
    private static final int PAGES = 604;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mushaf);
        show();
    }

    public void onPrevious(View v) {
        // Clamped at both ends: previous on page 1 stays on 1, next on 604 stays on 604.
        page = Math.max(1, page - 1);
        show();
    }

    public void onNext(View v) {
        page = Math.min(PAGES, page + 1);
        show();
    }

    private void show() {
        ((TextView) findViewById(R.id.mushaf_page_number)).setText(page + " / " + PAGES);
    }
}
