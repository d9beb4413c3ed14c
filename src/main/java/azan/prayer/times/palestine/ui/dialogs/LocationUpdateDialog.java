/*
 * Lets the user turn periodic location updates on or off and choose their interval from a list.
 * The constructor wires the buttons, and the activation toggle shows or hides the interval
 * section. The constructor then fills the list from update_location_time, checks the row whose
 * update_location_time_val entry matches the stored interval, and shows the dialog. Back, cancel,
 * picking an interval and turning the toggle off all pass through closeDialog. closeDialog
 * schedules the repeating location alarm if the toggle is on, cancels it otherwise, and then
 * dismisses.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.alarm.Alarm;
import azan.prayer.times.palestine.ui.adapters.SingleChoiceAdapter;
import azan.prayer.times.palestine.ui.views.PrefCheckable;
import azan.prayer.times.palestine.utils.Prefs;

public class LocationUpdateDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTitle;
	private LinearLayout layout_update;
	private PrefCheckable check;
	private ListView lv;
	private  SingleChoiceAdapter adapter;
	Context ctx;
	int update_time;

	public LocationUpdateDialog(Context ctx) {

		super(ctx);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_location_update);
		this.ctx = ctx;
		// initBtn has to run first: it assigns layout_update, which showLayouts uses, and mTitle,
		// which setTitle uses.
		initBtn();
		check = (PrefCheckable) findViewById(R.id.checkactivate);
		showLayouts(check.isChecked());
		check.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {

			@Override
			public void onCheck(boolean clicked) {
				showLayouts(clicked);
			}
		});
		setTitle(R.string.location_update);
		update_time = Prefs.getPrefIntId(R.string.location_key_time_update);
		String[] data = this.ctx.getResources().getStringArray(R.array.update_location_time);
		lv = (ListView) findViewById(R.id.list);
		adapter = new SingleChoiceAdapter(ctx, data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// The stored int is turned into a string and looked up in update_location_time_val. For
		// example, if it equals the value at index 2, row 2 is checked, so the labels and values
		// arrays must share order.
		lv.setItemChecked(Prefs.getIndexArrayFromVal(R.array.update_location_time_val,
		String.valueOf(Prefs.getPrefIntId(R.string.location_key_time_update))), true);
		show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// OK runs okClick and then follows the same close path as cancel.
		if (id == R.id.OkButton) {
			okClick();
			closeDialog();
		}
		if (id == R.id.CancleButton) {
			closeDialog();
		}
	}

	@Override
	public void onBackPressed() {
		// The dialog cannot be cancelled, so the base call does not close it; closeDialog updates
		// the alarm and dismisses.
		super.onBackPressed();
		closeDialog();
	}

	public void closeDialog() {
		// The alarm follows the toggle as it stands when the dialog closes, so this runs after any
		// interval stored by onItemClick.
		if (check.isChecked())
			Alarm.setRepeatAlarmLocation(ctx);
		else
			Alarm.cancelAlarmLocation(ctx);
		dismiss();
	}

	public void showLayouts(boolean clicked) {
		if (clicked)
			layout_update.setVisibility(View.VISIBLE);
		else {
			// Turning the toggle off hides the interval section and closes the dialog at once,
			// cancelling the location alarm.
			layout_update.setVisibility(View.GONE);
			closeDialog();
		}
	}

	public void initBtn() {

		setCancelable(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The dialog fills the screen in both directions.
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		getWindow().getDecorView().setBackgroundResource(
				android.R.color.transparent);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		layout_update = (LinearLayout) findViewById(R.id.layout_update);
		TextView cancle_btn = (TextView) findViewById(R.id.CancleButton);
		cancle_btn.setOnClickListener(this);
		TextView mOkBtn = (TextView) findViewById(R.id.OkButton);
		mOkBtn.setOnClickListener(this);
		// With OK hidden, a choice takes effect by tapping a row or by closing the dialog.
		mOkBtn.setVisibility(View.GONE);
	}

	public void onCancleButton(View view) {
		closeDialog();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		mTitle.setText(ctx.getResources().getString(titleId));
	}

	public void okClick() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Prefs.setPrefIntId(R.string.location_key_time_update,
				Integer.parseInt(ctx.getResources().getStringArray(R.array.update_location_time_val)[position]));
		// Picking an interval saves it and closes the dialog right away, and closeDialog
		// reschedules the alarm if the toggle is on.
		closeDialog();
	}
}
