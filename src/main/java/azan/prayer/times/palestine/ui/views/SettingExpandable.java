/*
 * LinearLayout row that builds its own title and summary views from custom attributes. It lets
 * callers replace the summary, for example with an activated or deactivated text.
 */
package azan.prayer.times.palestine.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import azan.prayer.times.palestine.R;

/**
 * A clickable settings row: a title and a summary below it (app:settingTitle,
 * app:settingSummary). Clicks on the texts go to the row, so listeners receive the row itself.
 */
public class SettingExpandable extends LinearLayout {

    private final TextView summary;

    /**
     * Needed for the Context form of setTextAppearance used below.
     */
    @SuppressWarnings("deprecation")
    public SettingExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The row is made clickable, but its child TextViews are not, so taps reach the row.
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingExpandable);
        TextView title = new TextView(context);
        title.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        title.setText(a.getString(R.styleable.SettingExpandable_settingTitle));
        summary = new TextView(context);
        summary.setTextAppearance(context, android.R.style.TextAppearance_Small);
        // The summary view already exists at this point, so setSummary can set its visibility
        // before it is added.
        setSummary(a.getString(R.styleable.SettingExpandable_settingSummary));
        a.recycle();
        addView(title);
        addView(summary);
    }

    /**
     * Shows "activated" or "deactivated" as the summary.
     */
    public void setActivateSummary(boolean activated) {
        setSummary(getContext().getString(activated ? R.string.summary_activated : R.string.summary_deactivated));
    }

    private void setSummary(String text) {
        summary.setText(text);
        // Null or empty text hides the summary, so the row shrinks to the title alone.
        summary.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
