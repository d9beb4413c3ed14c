/*
 * CheckedTextView that keeps its check in step with one boolean preference. setKey reads the
 * stored value without writing it back, and setChecked writes every later change. performClick
 * toggles through setChecked, tells the OnCheckedListen, and only then hands the click to the
 * view's normal listeners.
 */
package azan.prayer.times.palestine.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckedTextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.utils.Prefs;

/**
 * A checkable row bound to a boolean preference. The key comes from setKey or app:prefKey, the
 * text from app:checkTitle. A click toggles it, stores it, calls the OnCheckedListen and then any
 * click listener (such as android:onClick). setClickable(false) locks it.
 */
public class PrefCheckable extends CheckedTextView {

    /**
     * Called only from performClick, never from setKey or setChecked.
     */
    public interface OnCheckedListen {
        void onCheck(boolean checked);
    }

    /**
     * Null until setKey; while null, changes are shown but not stored.
     */
    private String key;
    private OnCheckedListen listen;

    public PrefCheckable(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrefCheckable);
        String title = a.getString(R.styleable.PrefCheckable_checkTitle);
        String prefKey = a.getString(R.styleable.PrefCheckable_prefKey);
        a.recycle();
        // Takes the theme's checkbox mark, so the row looks like a multiple-choice item.
        TypedArray mark = context.obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
        setCheckMarkDrawable(mark.getDrawable(0));
        mark.recycle();
        if (title != null)
            setText(title);
        setGravity(Gravity.CENTER_VERTICAL);
        // Ensures clicks reach performClick even without a click listener.
        setClickable(true);
        if (prefKey != null)
            setKey(prefKey);
    }

    /**
     * Binds the preference and shows its stored state.
     */
    public void setKey(String key) {
        this.key = key;
        // super.setChecked only shows the value just read, without writing it back.
        super.setChecked(Prefs.getPrefBoolean(key));
    }

    /**
     * Shows and stores the state (no listener call).
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (key != null)
            Prefs.setPrefBoolean(key, checked);
    }

    public void setOnCheckedListen(OnCheckedListen listen) {
        this.listen = listen;
    }

    @Override
    public boolean performClick() {
        // Clicks arrive here only while clickable; the check covers direct calls too.
        if (isClickable()) {
            // The state is toggled before the listener runs, so the listener receives the new
            // value.
            setChecked(!isChecked());
            if (listen != null)
                listen.onCheck(isChecked());
        }
        // Runs any OnClickListener and returns whether one handled the click.
        return super.performClick();
    }
}
