/*
 * A settings screen that shows and edits the adhan options for six prayers: Fajr, Duhr, Asr,
 * Maghrib, Isha and Jumu'a. Each prayer row has a click handler that opens an ActivateAdhanDialog.
 * The dialog gets that prayer's title and six preference keys: enabled flag, type, volume, sound
 * position, sound path and sound source. Every time the activity resumes, refresh reads the six
 * enabled flags from Prefs and writes each one into its row's summary. Values saved elsewhere
 * therefore appear the next time the screen comes to the front. Two further handlers open the
 * shared sound dialog and the shared vibration dialog.
 */
package azan.prayer.times.palestine.ui.settings.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.alarm.Alarm;
import azan.prayer.times.palestine.ui.dialogs.ActivateAdhanDialog;
import azan.prayer.times.palestine.ui.dialogs.SoundAthanDialog;
import azan.prayer.times.palestine.ui.dialogs.VibrateAthanDialog;
import azan.prayer.times.palestine.ui.views.PrefCheckable;
import azan.prayer.times.palestine.ui.views.SettingExpandable;
import azan.prayer.times.palestine.utils.Prefs;

public class ActivateAdhanActivity extends ActivityLocale {

	SettingExpandable exp_vibration_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Refreshes the app language before the layout is inflated, so the views are built after
		// that call.
		RootApplication.refreshLang();
		setContentView(R.layout.activity_activate_adhan);
		
		exp_vibration_type=((SettingExpandable)findViewById(R.id.exp_vibration_type));
		
		PrefCheckable alarm = (PrefCheckable) findViewById(R.id.alarm_clock);
		
		// The alarm-clock option is hidden below API 21 (Lollipop). Those devices never see it, so
		// onAlarmClock can only be reached on API 21 and above.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			alarm.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Takes a View, the signature Android uses for layout onClick handlers. It ignores the view
	 * and passes this activity as the context to Alarm.updateAll.
	 */
	public void onAlarmClock(View view){
		Alarm.updateAll(this);
	}

	@Override
	protected void onResume() {		
		super.onResume();
		// Running refresh here, not in onCreate, covers both the first display and every return to
		// the screen.
		refresh();
	}	
	
	public void onSoundAlhan(View view){
		new SoundAthanDialog(this);
	}
	
	public void onVibrateType(View view){
		new VibrateAthanDialog(this);
	}
	
	/**
	 * For each prayer, reads the stored enabled flag and passes it to the matching
	 * SettingExpandable row. The key and the view id in each pair must refer to the same prayer,
	 * or a row will show another prayer's state.
	 */
	public void refresh(){
		boolean prayer = Prefs.getPrefBooleanId(R.string.activate_adhan_fajr_key);
		SettingExpandable fajr = (SettingExpandable)findViewById(R.id.athan_fajr);
		fajr.setActivateSummary(prayer);
		prayer = Prefs.getPrefBooleanId(R.string.activate_adhan_dohr_key);
		SettingExpandable duhr = (SettingExpandable)findViewById(R.id.athan_duhr);
		duhr.setActivateSummary(prayer);
		prayer = Prefs.getPrefBooleanId(R.string.activate_adhan_asr_key);
		SettingExpandable asr = (SettingExpandable)findViewById(R.id.athan_asr);
		asr.setActivateSummary(prayer);
		
		prayer = Prefs.getPrefBooleanId(R.string.activate_adhan_maghrib_key);
		SettingExpandable maghrib = (SettingExpandable)findViewById(R.id.athan_maghrib);
		maghrib.setActivateSummary(prayer);
		
		prayer = Prefs.getPrefBooleanId(R.string.activate_adhan_ishaa_key);
		SettingExpandable ichaa = (SettingExpandable)findViewById(R.id.athan_ichaa);
		ichaa.setActivateSummary(prayer);
		
		prayer = Prefs.getPrefBooleanId(R.string.activate_adhan_jumoua_key);
		SettingExpandable jumoua = (SettingExpandable)findViewById(R.id.athan_jumoua);
		jumoua.setActivateSummary(prayer);
	}
	
	/**
	 * The argument order is title, enabled key, type key, volume key, sound position key, sound
	 * path key and sound source key. The other five handlers use the same order. The key spellings
	 * differ between groups (dohr, Asr, Isha, Jomooa), so they must match the resource names
	 * exactly.
	 */
	public void onFajr(View view){
		new ActivateAdhanDialog(ActivateAdhanActivity.this,
				R.string.dialog_title_adhan_fajr,
				R.string.activate_adhan_fajr_key,
				R.string.activate_type_adhan_fajr_key,
				R.string.activate_volume_adhan_fajr_key,
				R.string.athan_sound_position_key_fajr,
				R.string.athan_sound_path_key_fajr,
				R.string.athan_sound_source_key_fajr);
	}
	
	public void onDuhr(View view){
		new ActivateAdhanDialog(this,
				R.string.dialog_title_adhan_dohr,
				R.string.activate_adhan_dohr_key,
				R.string.activate_type_adhan_dohr_key,
				R.string.activate_volume_adhan_dohr_key,
				R.string.athan_sound_position_key_dohr,
				R.string.athan_sound_path_key_dohr,
				R.string.athan_sound_source_key_dohr);
	}
	
	public void onAsr(View view){
		new ActivateAdhanDialog(this,
				R.string.dialog_title_adhan_asr,
				R.string.activate_adhan_asr_key,
				R.string.activate_type_adhan_asr_key,
				R.string.activate_volume_adhan_asr_key,
				R.string.athan_sound_position_key_Asr,
				R.string.athan_sound_path_key_Asr,
				R.string.athan_sound_source_key_Asr);
	}
	
	public void onMaghrib(View view){
		new ActivateAdhanDialog(this,
				R.string.dialog_title_adhan_maghrib,
				R.string.activate_adhan_maghrib_key,
				R.string.activate_type_adhan_maghrib_key,
				R.string.activate_volume_adhan_maghrib_key,
				R.string.athan_sound_position_key_Maghrib,
				R.string.athan_sound_path_key_Maghrib,
				R.string.athan_sound_source_key_Maghrib);
	}
	
	public void onIchaa(View view){
		new ActivateAdhanDialog(this,
				R.string.dialog_title_adhan_ichaa,
				R.string.activate_adhan_ishaa_key,
				R.string.activate_type_adhan_ishaa_key,
				R.string.activate_volume_adhan_ishaa_key,
				R.string.athan_sound_position_key_Isha,
				R.string.athan_sound_path_key_Isha,
				R.string.athan_sound_source_key_Isha);
	}
	
	public void onJumoua(View view){
		new ActivateAdhanDialog(this,
				R.string.dialog_title_adhan_jumoua,
				R.string.activate_adhan_jumoua_key,
				R.string.activate_type_adhan_jumoua_key,
				R.string.activate_volume_adhan_jumoua_key,
				R.string.athan_sound_position_key_Jomooa,
				R.string.athan_sound_path_key_Jomooa,
				R.string.athan_sound_source_key_Jomooa);
	}
}
