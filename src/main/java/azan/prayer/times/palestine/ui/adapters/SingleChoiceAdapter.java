/*
 * ArrayAdapter of strings shown in the platform's single-choice row layout.
 */
package azan.prayer.times.palestine.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Text rows with a radio mark that shows the ListView's checked row (each row is a
 * CheckedTextView, which the ListView checks).
 */
public class SingleChoiceAdapter extends ArrayAdapter<String> {

    public SingleChoiceAdapter(Context context, String[] items) {
        // The row layout holds only a CheckedTextView, so ArrayAdapter fills its text directly.
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }
}
