/*
 * Lets the user pick the app language from a single-choice list, and applies the choice by
 * restarting the host activity. The lang_name labels and lang_name_key values are read in
 * parallel, so a row position selects the key at the same index. A click stores that key under
 * "perf_lang" and restarts the activity. When a location is saved, it also restarts the
 * notification and widget services. If no city id exists, it opens the location screen. The static
 * isShowing flag is set in the constructor and cleared in onStop, and the constructor does not
 * call show itself.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.notification.NotificationServices;
import azan.prayer.times.palestine.ui.adapters.SingleChoiceAdapter;
import azan.prayer.times.palestine.ui.settings.activities.LocationActivity;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.Utils;
import azan.prayer.times.palestine.widget.AthanWidgetService;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	View view = null;
	private TextView mTitle;
	Activity activity;
	private List<String> data = new ArrayList<>();
	/**
	 * Static, so all instances share it: it is set true during construction and false in onStop.
	 */
	public static boolean isShowing;
	Activity mContext;
	SingleChoiceAdapter adapter;

	public LanguageDialog(Activity context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_language);
		this.mContext = context;

		initBtn();
		// This local array, not the data field, is what feeds the adapter.
		String[] data = mContext.getResources().getStringArray(R.array.lang_name);

		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new SingleChoiceAdapter(context, data);
		listView.setAdapter(adapter);
		// The checked row must line up with lang_name_key, because onItemClick maps row positions
		// into that array.
		listView.setItemChecked(
				Prefs.getArrayId(R.array.lang_name_key, "perf_lang"),true);
		listView.setOnItemClickListener(this);
		Utils.logd("==> show dialog");
		isShowing = true;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String prefKey = "perf_lang";
		// The tapped row indexes the key array directly. For example, row 1 stores
		// lang_name_key[1], so both arrays need the same length and order.
		String lang = mContext.getResources().getStringArray(R.array.lang_name_key)[position];
		Prefs.setPrefString(prefKey, lang);
		// Finishing the host and starting its own intent again recreates the same screen, which
		// then starts up with the newly stored language.
		Intent refresh = mContext.getIntent();
		mContext.finish();
		mContext.startActivity(refresh);
		if(Prefs.getPrefLocation() != null) {
			// From Android O on, services must be started with startForegroundService; older
			// versions use startService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				mContext.startForegroundService(new Intent(mContext, NotificationServices.class));
				mContext.startForegroundService(new Intent(mContext,	AthanWidgetService.class));
			} else {
				mContext.startService(new Intent(mContext, NotificationServices.class));
				mContext.startService(new Intent(mContext, AthanWidgetService.class));
			}
		}
		// With no saved city id, the location screen opens, and this dialog closes with its host.
		if (!Prefs.isExistId(R.string.location_key_city_id)) {
			Intent In = new Intent(mContext, LocationActivity.class);
			mContext.startActivity(In);
			dismiss();
		} else {
			if (Prefs.isExist(prefKey)) {
				dismiss();
			}
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// While no language is stored, back leaves the dialog open, so a first choice is required.
		if (Prefs.isExist("perf_lang"))
			dismiss();
	}

	public void initBtn() {

		setCancelable(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		view = getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		TextView cBtn = (TextView) findViewById(R.id.CancleButton);
		cBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The same guard as back applies here: cancel does nothing until a language has been
		// stored.
		if (v.getId() == R.id.CancleButton)
			if (Prefs.isExist("perf_lang"))
				dismiss();
	}

	@Override
	protected void onStop() {
		// Dialog.onStop runs when the dialog is dismissed, so the flag is cleared however it
		// closes.
		isShowing = false;
		super.onStop();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Both setTitle overloads rely on mTitle, which initBtn assigns.
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		mTitle.setText(mContext.getResources().getString(titleId));
	}

	public void okBtn() {

	}

}
