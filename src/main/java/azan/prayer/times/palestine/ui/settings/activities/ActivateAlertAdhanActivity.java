/*
 * A settings screen for the pre-adhan alert of each of the six prayers, built on the same pattern
 * as the adhan screen. Each prayer handler opens an AlertAdhanDialog. The dialog gets a title and
 * four preference keys: enabled flag, type, volume, and the alert time. On every resume, refresh
 * copies the six stored enabled flags into the summaries of the matching SettingExpandable rows.
 * Two more handlers open the shared alert-sound dialog and the shared alert-vibration dialog.
 */
package azan.prayer.times.palestine.ui.settings.activities;

import android.os.Bundle;
import android.view.View;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.ui.dialogs.AlertAdhanDialog;
import azan.prayer.times.palestine.ui.dialogs.SoundAlertDialog;
import azan.prayer.times.palestine.ui.dialogs.VibrateAlertDialog;
import azan.prayer.times.palestine.ui.views.SettingExpandable;
import azan.prayer.times.palestine.utils.Prefs;

public class ActivateAlertAdhanActivity extends ActivityLocale {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Refreshes the language before setContentView, so the inflated layout comes after that
		// call.
		RootApplication.refreshLang();
		setContentView(R.layout.activity_activate_alert_adhan);
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Refreshing in onResume means the summaries are reread from Prefs on the first display
		// and on each return to the screen.
		refresh();
	}	
	
	/**
	 * The arguments are title, enabled key, type key, volume key and time key. The five handlers
	 * below keep this order. Passing the keys in a different order would hand the dialog the wrong
	 * preference for each role.
	 */
	public void onFajr(View view){
		new AlertAdhanDialog(ActivateAlertAdhanActivity.this,
				R.string.dialog_title_alert_adhan_fajr,
				R.string.activate_alert_adhan_fajr_key,
				R.string.activate_alert_type_adhan_fajr_key,
				R.string.activate_alert_volume_adhan_fajr_key,
				R.string.activate_alert_time_adhan_fajr_key);
	}
	
	public void onDuhr(View view){
		new AlertAdhanDialog(this,
				R.string.dialog_title_alert_adhan_dohr,
				R.string.activate_alert_adhan_dohr_key,
				R.string.activate_alert_type_adhan_dohr_key,
				R.string.activate_alert_volume_adhan_dohr_key,
				R.string.activate_alert_time_adhan_dohr_key);
	}
	
	public void onAsr(View view){
		new AlertAdhanDialog(this,
				R.string.dialog_title_alert_adhan_asr,
				R.string.activate_alert_adhan_asr_key,
				R.string.activate_alert_type_adhan_asr_key,
				R.string.activate_alert_volume_adhan_asr_key,
				R.string.activate_alert_time_adhan_asr_key);
	}
	
	public void onMaghrib(View view){
		new AlertAdhanDialog(this,
				R.string.dialog_title_alert_adhan_maghrib,
				R.string.activate_alert_adhan_maghrib_key,
				R.string.activate_alert_type_adhan_maghrib_key,
				R.string.activate_alert_volume_adhan_maghrib_key,
				R.string.activate_alert_time_adhan_maghrib_key);
	}
	
	public void onIchaa(View view){
		new AlertAdhanDialog(this,
				R.string.dialog_title_alert_adhan_ichaa,
				R.string.activate_alert_adhan_ishaa_key,
				R.string.activate_alert_type_adhan_ishaa_key,
				R.string.activate_alert_volume_adhan_ishaa_key,
				R.string.activate_alert_time_adhan_ishaa_key);
	}
	
	public void onJumoua(View view){
		new AlertAdhanDialog(this,
				R.string.dialog_title_alert_adhan_jumoua,
				R.string.activate_alert_adhan_jumoua_key,
				R.string.activate_alert_type_adhan_jumoua_key,
				R.string.activate_alert_volume_adhan_jumoua_key,
				R.string.activate_alert_time_adhan_jumoua_key);
	}
	
	/**
	 * Each stored flag goes to the row with the same prayer's id. The keys here must be the same
	 * enabled keys that the handlers above pass to AlertAdhanDialog, or the summaries will not
	 * reflect what the dialogs edit.
	 */
	public void refresh(){
		boolean prayer = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_fajr_key);
		SettingExpandable fajr = (SettingExpandable)findViewById(R.id.alert_fajr);
		fajr.setActivateSummary(prayer);
		prayer = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_dohr_key);
		SettingExpandable duhr = (SettingExpandable)findViewById(R.id.alert_duhr);
		duhr.setActivateSummary(prayer);
		prayer = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_asr_key);
		SettingExpandable asr = (SettingExpandable)findViewById(R.id.alert_asr);
		asr.setActivateSummary(prayer);
		
		prayer = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_maghrib_key);
		SettingExpandable maghrib = (SettingExpandable)findViewById(R.id.alert_maghrib);
		maghrib.setActivateSummary(prayer);
		
		prayer = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_ishaa_key);
		SettingExpandable ichaa = (SettingExpandable)findViewById(R.id.alert_ichaa);
		ichaa.setActivateSummary(prayer);
		
		prayer = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_jumoua_key);
		SettingExpandable jumoua = (SettingExpandable)findViewById(R.id.alert_jumoua);
		jumoua.setActivateSummary(prayer);
	}

	/**
	 * Ignores the clicked view and opens the alert-sound dialog with this activity as its context.
	 */
	public void onSoundAlert(View view){
		new SoundAlertDialog(this);
	}

	/**
	 * Opens the alert-vibration dialog, again ignoring the view.
	 */
	public void onVibrateType(View view){
		new VibrateAlertDialog(this);
	}

}
