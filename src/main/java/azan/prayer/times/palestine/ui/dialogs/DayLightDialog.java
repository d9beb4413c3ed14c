/*
 * Shows a full-width, untitled dialog that cannot be cancelled and that pairs an automatic
 * daylight-saving toggle with a manual one. The constructor inflates the layout, wires the cancel
 * button, finds both PrefCheckable views, listens to the auto toggle, applies its current state
 * and then shows itself. Each later flip of the auto toggle goes through onCheck to setAutoMethod,
 * which locks the manual toggle while auto is on and reloads its checked state from preferences.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.ui.views.PrefCheckable;
import azan.prayer.times.palestine.utils.Prefs;

public class DayLightDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		PrefCheckable.OnCheckedListen {

	View view = null;
	Activity mContext;
	private PrefCheckable manuel_daylight;

	public DayLightDialog(Activity context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_daylight);
		this.mContext = context;
		initBtn();
		// This must be assigned before setAutoMethod runs below, because that method uses
		// manuel_daylight.
		manuel_daylight = (PrefCheckable) findViewById(R.id.prefcheck_daylight);
		PrefCheckable auto = (PrefCheckable) findViewById(R.id.prefcheck_auto);
		auto.setOnCheckedListen(this);
		// Applies the stored auto state once at creation; later changes arrive only through
		// onCheck.
		setAutoMethod(auto.isChecked());
		// The constructor shows the dialog itself, so building one is enough to display it.
		show();

	}

	@Override
	public void onBackPressed() {
		// Because setCancelable(false) is set, the base call does not close the dialog; the
		// explicit dismiss does.
		super.onBackPressed();
		dismiss();
	}

	public void initBtn() {
		// With cancel turned off, only the cancel button and the back override close this dialog.
		setCancelable(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		view = getWindow().getDecorView();
		// A transparent decor background leaves only the layout's own drawing visible.
		view.setBackgroundResource(android.R.color.transparent);
		TextView cBtn = (TextView) findViewById(R.id.CancleButton);
		cBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.CancleButton) {
			dismiss();

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}

	public void okBtn() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onCheck(boolean clicked) {
		setAutoMethod(clicked);
	}

	public void setAutoMethod(boolean clicked) {
		if (clicked) {
			// While auto mode is on, the manual toggle cannot be clicked and is greyed out.
			manuel_daylight.setClickable(false);
			manuel_daylight.setBackgroundColor(Color.GRAY);
			Prefs.autoDaylight();
		} else {
			manuel_daylight.setClickable(true);
			manuel_daylight.setBackgroundColor(Color.TRANSPARENT);
		}
		// Both branches reload the manual toggle from the stored daylight key, so it shows the
		// value read after autoDaylight has run.
		manuel_daylight.setChecked(Prefs
				.getPrefBooleanId(R.string.activate_key_daylight));
	}

}
