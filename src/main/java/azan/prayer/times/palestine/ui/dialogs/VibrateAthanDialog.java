/*
 * Lets the user pick the vibration pattern used for the athan, listing the names from the
 * vibrate_type_alert_name array in the dialog_vibration_type layout. The constructor builds the
 * window, fills the list and checks the index saved under the athan vibration key. A tap previews
 * that pattern, and only OK stores the checked position. Cancel and Back close the dialog without
 * saving anything.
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

public class VibrateAthanDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	Activity activity;
	private TextView mTitle;
	View view = null;
	RefreshInterface mRefreshInterface = null;
	private List<String> data = new ArrayList<String>();
	Activity mContext;
	private ListView lv;
	SingleChoiceAdapter adapter;
	AudioHelper audio;
	
	public VibrateAthanDialog(Activity context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_vibration_type);
		mContext = context;
		initBtn();
		String [] arrOfTypesVibration = mContext.getResources().getStringArray(R.array.vibrate_type_alert_name);
		lv = (ListView) findViewById(R.id.list);
		adapter = new SingleChoiceAdapter(context, arrOfTypesVibration);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// The saved value is a position in the same array the adapter shows, so both must keep the
		// same order.
		lv.setItemChecked(Prefs.getPrefIntId(R.string.vibration_athan_type_key), true);
		show();
	}

	/**
	 * The argument must implement RefreshInterface or the cast throws ClassCastException.
	 */
	public void setRefreshInterface(Object obj) {
		mRefreshInterface = (RefreshInterface) obj;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Plays the tapped pattern at once so the user can feel it before committing with OK.
		Utils.vibrate(mContext, Utils.vibateType(position));
	}
	
	@Override
	public void onBackPressed() {
		// Back must dismiss explicitly, since setCancelable(false) keeps the base class from
		// cancelling.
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
		// Comes after mTitle is found, because the setTitle overrides write into that view.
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
		// Writes the list's checked row under the athan key, which the constructor reads back the
		// next time.
		Prefs.setPrefIntId(R.string.vibration_athan_type_key, lv.getCheckedItemPosition());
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
