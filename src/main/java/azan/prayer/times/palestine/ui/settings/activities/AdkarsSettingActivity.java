/*
 * A settings screen for adkar reminders, built from stored preferences. It has a master on/off
 * PrefCheckable and a single-choice list of alert types. It also has wake-up and sleeping
 * TimePickers in 24-hour mode, and morning and evening minute SeekBars capped at 30. Toggling the
 * checkbox shows or hides all five detail layouts together through showLayouts. While the user
 * edits, only the seekbar labels change. onStop calls onSave, which writes every control back to
 * Prefs and then calls Alarm.setAlarmAdkars. Leaving the screen is therefore what stores the
 * changes and reschedules the reminders.
 */
package azan.prayer.times.palestine.ui.settings.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.alarm.Alarm;
import azan.prayer.times.palestine.ui.adapters.SingleChoiceAdapter;
import azan.prayer.times.palestine.ui.views.PrefCheckable;
import azan.prayer.times.palestine.utils.Prefs;

import java.lang.reflect.Method;
import java.util.Locale;

@SuppressLint("NewApi")
public class AdkarsSettingActivity extends ActivityLocale implements View.OnClickListener,AdapterView.OnItemClickListener {
	int update_time;
	private ListView lv;
	private TextView mTitle;
	private SingleChoiceAdapter adapter;

	private TimePicker timePicker_wakeup;
	private TimePicker timePicker_sleeping;

	private SeekBar seekbar_time;
	private SeekBar seekbar_time_morning;
	private SeekBar seekBar_time_evening;

	private TextView tv_time_morning;
	private TextView tv_time_evening;

	private PrefCheckable check;
	private LinearLayout layout_type_alert;
	private LinearLayout layout_adkar_wakeup;
	private LinearLayout layout_adkar_morning;
	private LinearLayout layout_adkar_evening;
	private LinearLayout layout_adkar_sleep;
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adkars_settings);
		// Builds a Locale from the stored language string and makes it the process-wide default.
		// Later code that formats with the default locale picks it up. This runs after
		// setContentView.
		Locale locale = new Locale(Prefs.getPrefStringId(R.string.local_number_key));
		Locale.setDefault(locale);
		ctx=AdkarsSettingActivity.this;
		layout_type_alert = (LinearLayout)findViewById(R.id.layout_type_alert);
		layout_adkar_wakeup = (LinearLayout)findViewById(R.id.layout_adkar_wakeup);
		layout_adkar_morning = (LinearLayout)findViewById(R.id.layout_adkar_morning);
		layout_adkar_evening = (LinearLayout)findViewById(R.id.layout_adkar_evening);
		layout_adkar_sleep = (LinearLayout)findViewById(R.id.layout_adkar_sleeping);
		
		timePicker_wakeup = (TimePicker) findViewById(R.id.timePicker_wake_up);
		// In 24-hour mode the picker works with hours from 0 to 23. This is the same range that
		// onSave stores from getCurrentHour, so the values round-trip unchanged.
		timePicker_wakeup.setIs24HourView(true);
		timePicker_wakeup.setCurrentHour(Prefs.getPrefIntId(R.string.adkars_key_wakeup_hour));
		timePicker_wakeup.setCurrentMinute(Prefs.getPrefIntId(R.string.adkars_key_wakeup_minute));
		
		timePicker_sleeping = (TimePicker) findViewById(R.id.timePicker_sleeping);
		timePicker_sleeping.setIs24HourView(true);
		timePicker_sleeping.setCurrentHour(Prefs.getPrefIntId(R.string.adkars_key_sleeping_hour));
		timePicker_sleeping.setCurrentMinute(Prefs.getPrefIntId(R.string.adkars_key_sleeping_minute));
		
		check = ((PrefCheckable)findViewById(R.id.checkactivate));
		// Applies the stored checkbox state before the listener is attached, so the layouts start
		// out matching the saved setting.
		showLayouts(check.isChecked());
		
		check.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {
			
			@Override
			public void onCheck(boolean activate) {
				showLayouts(activate);
			}
		});
		
		timePicker_sleeping.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
									
			}
		});

		setTitle(R.string.label_adkar_reminders);

		update_time = Prefs.getPrefIntId(R.string.location_key_time_update);

		// The list shows the labels from alert_type, but the preference stores the entry at the
		// same index in alert_type_short. The two arrays must have the same length and order.
		String[] alert_types = ctx.getResources().getStringArray(R.array.alert_type);
		lv = (ListView) findViewById(R.id.list);
		adapter = new SingleChoiceAdapter(ctx, alert_types);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// Maps the stored short code back to its index. For example, if the stored value is the
		// third entry of alert_type_short, prefIndex is 2 and the third label is checked. onSave
		// does the reverse mapping from getCheckedItemPosition.
		int prefIndex =  Prefs.getIndexArrayFromVal(R.array.alert_type_short,Prefs.getPrefStringId(R.string.activate_type_alert_adkar));
		lv.setItemChecked(prefIndex, true);
		
		seekbar_time_morning = (SeekBar) findViewById(R.id.seekBar_time_morning);
		tv_time_morning = (TextView) findViewById(R.id.tv_time_morning);
		// The progress runs from 0 to 30 and is read as minutes. For example, a stored 10 sets the
		// bar to 10 and the label to "10 min".
		seekbar_time_morning.setMax(30);
		int progress = Prefs.getPrefIntId(R.string.adkars_key_morning_minute);
		seekbar_time_morning.setProgress(progress);
		// The label is set by hand because the change listener is attached only after setProgress.
		tv_time_morning.setText(Integer.toString(progress) + " min");
		
		seekbar_time_morning.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// Only updates the label while the bar moves. The value reaches Prefs only when onSave
			// runs.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				tv_time_morning.setText(Integer.toString(progress) + " min");
			}
		});

		seekBar_time_evening = (SeekBar) findViewById(R.id.seekBar_time_evening);
		tv_time_evening = (TextView) findViewById(R.id.tv_time_evening);
		// Same 0–30 minute range as the morning bar. The evening value is stored under its own
		// key.
		seekBar_time_evening.setMax(30);
		progress = Prefs.getPrefIntId(R.string.adkars_key_evening_minute);
		seekBar_time_evening.setProgress(progress);
		tv_time_evening.setText(Integer.toString(progress) + " min");
		
		seekBar_time_evening.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				tv_time_evening.setText(Integer.toString(progress) + " min");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
	}
	
	
	/**
	 * Switches all five detail sections together: VISIBLE when true, GONE when false. GONE also
	 * removes them from the layout, so the screen shrinks to the checkbox.
	 */
	public void showLayouts(boolean visi){
		if(visi){
			layout_type_alert.setVisibility(View.VISIBLE);
			layout_adkar_wakeup.setVisibility(View.VISIBLE);
			layout_adkar_morning.setVisibility(View.VISIBLE);
			layout_adkar_evening.setVisibility(View.VISIBLE);
			layout_adkar_sleep.setVisibility(View.VISIBLE);
		}
		else{
			layout_type_alert.setVisibility(View.GONE);
			layout_adkar_wakeup.setVisibility(View.GONE);
			layout_adkar_morning.setVisibility(View.GONE);
			layout_adkar_evening.setVisibility(View.GONE);
			layout_adkar_sleep.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}

	/**
	 * Writes the alert type, both minute offsets and both times. Alarm.setAlarmAdkars runs only
	 * after all of these have been stored. The alert type comes from the checked list position
	 * turned back into its short code.
	 */
	public void onSave(){
		
		Prefs.setPrefStringId(R.string.activate_type_alert_adkar,Prefs.getArrayItem(R.array.alert_type_short, lv.getCheckedItemPosition()));
		Prefs.setPrefIntId(R.string.adkars_key_morning_minute, seekbar_time_morning.getProgress());
		Prefs.setPrefIntId(R.string.adkars_key_evening_minute,seekBar_time_evening.getProgress());
		
		Prefs.setPrefIntId(R.string.adkars_key_wakeup_hour, timePicker_wakeup.getCurrentHour());
		Prefs.setPrefIntId(R.string.adkars_key_wakeup_minute,timePicker_wakeup.getCurrentMinute());
		
		Prefs.setPrefIntId(R.string.adkars_key_sleeping_hour,timePicker_sleeping.getCurrentHour());
		Prefs.setPrefIntId(R.string.adkars_key_sleeping_minute, timePicker_sleeping.getCurrentMinute());
		
		Alarm.setAlarmAdkars(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving in onStop commits the changes whenever the screen leaves view, whether through
		// back, home or another activity. There is no separate save action.
		onSave();
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	private void initPicker(Object picker,String[] values){
		try {
			java.lang.reflect.Field fields[] = picker.getClass().getDeclaredFields();
			for(java.lang.reflect.Field field : fields){				
				if(field.getName().equals("mDelegate")){
					field.setAccessible(true);
					picker = field.get(picker);
					break;
				}
			}

			fields = picker.getClass().getDeclaredFields();
			for(java.lang.reflect.Field field : fields){
				if(field.getName().equals("mAmPmStrings")
						|| field.getName().equals("mShortMonths")){
					field.setAccessible(true);
					field.set(picker,values);
				}
				else if(field.getName().equals("mAmPmSpinner")
						|| field.getName().equals("mMonthSpinner")){
					field.setAccessible(true);
					Object obj = field.get(picker);
					Method method = obj.getClass().getDeclaredMethod("setDisplayedValues",String[].class);
					method.setAccessible(true);
					method.invoke(obj, new Object[]{values});
				}
			}

			java.lang.reflect.Method methods[] = picker.getClass().getDeclaredMethods();
			for(java.lang.reflect.Method method : methods){
				if(method.getName().equals("updateAmPmControl")
						|| method.getName().equals("updateSpinners")){
					method.setAccessible(true);
					method.invoke(picker);
					break;
				}
			}
		}
		catch(Exception e){
		}
	}
	
}
