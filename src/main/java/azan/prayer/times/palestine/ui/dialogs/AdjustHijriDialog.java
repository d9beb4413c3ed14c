/*
 * Lets the user correct the Hijri date by up to two days either way. The constructor lists today's
 * Hijri date computed with each offset from -2 to +2, then checks the row for the stored offset.
 * Tapping a row stores that row's offset, notifies an optional RefreshInterface, and closes.
 * Cancel and back close without saving.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.jislamic.hijri.HijriCalendar;
import azan.prayer.times.palestine.ui.adapters.SingleChoiceAdapter;
import azan.prayer.times.palestine.ui.interfaces.RefreshInterface;
import azan.prayer.times.palestine.utils.Prefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AdjustHijriDialog extends Dialog implements
        View.OnClickListener, AdapterView.OnItemClickListener {
	Activity activity;
	View view = null;
	RefreshInterface mRefreshInterface = null;
	private List<String> data = new ArrayList<String>();
	Activity mContext;
	private TextView mTitle;
    SingleChoiceAdapter adapter;

	public AdjustHijriDialog(Activity mContext) {
		super(mContext);

        RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set the content to our home custom layout dialog
		setContentView(R.layout.dialog_adjust_hijri);
		this.mContext = mContext;

		initBtn();

		// One row per offset from -range to +range, so the size must equal 2*range + 1.
		String[] DataArray = new String[5];

		int range = 2;
		for (int i = -1 * range; i <= range; i++) {

			Calendar cal = Calendar.getInstance();
			HijriCalendar calHijri = new HijriCalendar(cal, i);

			String[] hijri_months = mContext.getResources().getStringArray(
					R.array.hijri_months);

			// The year and day are formatted with a Locale built from the stored numbering
			// preference, so the digits follow that setting. The day is zero-padded to two digits.
			String year = String.format(
					new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d",
					calHijri.get(Calendar.YEAR));

			// The calendar's MONTH value indexes hijri_months directly, so that array must follow
			// the calendar's month order.
			String month = hijri_months[calHijri.get(Calendar.MONTH)];

			String day_of_month = String.format(
					new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d",
					calHijri.get(Calendar.DAY_OF_MONTH));

			String date_str = day_of_month + " " + month + " " + year;

			// Adding range shifts offsets -2..2 to indices 0..4; for example, offset -1 goes to
			// row 1.
			DataArray[i + range] = date_str;
		}

		ListView lv = (ListView) findViewById(R.id.list);
		adapter =new SingleChoiceAdapter(mContext, DataArray);

		lv.setAdapter(adapter);
		// Stored offsets -2..2 map to rows 0..4. range must match the -2 in onItemClick.
		int item_id = Prefs.getPrefIntId(R.string.time_hijri_offset) + range;
		lv.setItemChecked(item_id, true);
		lv.setOnItemClickListener(this);
		show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		// This inverts the mapping in the constructor: row 3 becomes offset +1.
		int offset = position - 2;

		Prefs.setPrefIntId(R.string.time_hijri_offset, offset);

		if (mRefreshInterface != null)
			mRefreshInterface.onRefresh();

		dismiss();
	}

	/**
	 * Any object passed here must implement RefreshInterface, or the cast throws
	 * ClassCastException.
	 */
	public void setRefreshInterface(Object mRefreshInterface) {
		this.mRefreshInterface = (RefreshInterface) mRefreshInterface;
	}

	public void okBtn() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}

	public void initBtn() {
		// Only the Cancel button, a row tap or back closes the dialog, because back is overridden
		// to dismiss.
		setCancelable(false);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lp);

		view = this.getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);

		// mTitle is looked up before setTitle because the override writes into it; mContext is
		// already set by the constructor.
		mTitle = (TextView) findViewById(R.id.dialog_title);

		setTitle(R.string.adjust_hijri);
		TextView CancleButton = (TextView) findViewById(R.id.CancleButton);

		CancleButton.setOnClickListener(this);
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.CancleButton) {
			dismiss();
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int title_id) {
		super.setTitle(title_id);
		mTitle.setText(mContext.getResources().getString(title_id));
	}
}
