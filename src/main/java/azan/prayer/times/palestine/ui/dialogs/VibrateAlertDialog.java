/*
 * Lets the user pick the alert vibration pattern from the names in the vibrate_type_alert_name
 * array. The constructor builds the window, fills the list and checks the saved index. Tapping a
 * row only plays that pattern as a preview, and only OK saves the checked position under the alert
 * vibration key. Cancel and Back close the dialog without saving.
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
import azan.prayer.times.palestine.ui.adapters.SingleChoiceAdapter;
import azan.prayer.times.palestine.ui.interfaces.RefreshInterface;
import azan.prayer.times.palestine.utils.AudioHelper;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VibrateAlertDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	Activity activity;
	private TextView mTitle;
	View view = null;
	RefreshInterface mRefreshInterface = null;
	private List<String> data = new ArrayList<String>();
	Activity mContext;
	private ListView lv;
	SingleChoiceAdapter adapter;
	AudioHelper audio;
	
	public VibrateAlertDialog(Activity context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sound_alert);
		mContext = context;
		initBtn();
		String [] arrOfTypesVibration = mContext.getResources().getStringArray(R.array.vibrate_type_alert_name);
		lv = (ListView) findViewById(R.id.list);
		adapter = new SingleChoiceAdapter(context, arrOfTypesVibration);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// The saved int is a position in the same string array, so reordering the array changes
		// which pattern a saved value selects.
		lv.setItemChecked(Prefs.getPrefIntId(R.string.alert_vibrate_type_key),true);
		show();
	}

	/**
	 * The object must implement RefreshInterface, otherwise the cast throws ClassCastException.
	 */
	public void setRefreshInterface(Object obj) {
		mRefreshInterface = (RefreshInterface) obj;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A preview only: the choice is written to preferences just when OK is pressed.
		Utils.vibrate(mContext, Utils.vibateType(position));
	}
	
	@Override
	public void onBackPressed() {
		// Needed because setCancelable(false) stops Back from cancelling the dialog by itself.
		super.onBackPressed();
		dismiss();
	}

	public void initBtn() {
		setCancelable(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(lp);
		view = getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		// mTitle is assigned just above because both setTitle overrides write into it.
		setTitle(R.string.vibrate_type);
		findViewById(R.id.CancleButton).setOnClickListener(this);
		findViewById(R.id.OkButton).setOnClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.CancleButton) {
			dismiss();
		} else if (id == R.id.OkButton) {
			okClick();
			dismiss();
		}
	}

	public void okClick() {
		// Saves the list's currently checked row index, the same index the constructor reads back
		// on the next opening.
		Prefs.setPrefIntId(R.string.alert_vibrate_type_key, lv.getCheckedItemPosition());
	}

	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}
	
	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		mTitle.setText(mContext.getResources().getString(titleId));
	}

}
