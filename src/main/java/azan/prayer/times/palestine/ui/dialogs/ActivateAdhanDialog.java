/*
 * A full-screen dialog that edits the alert settings for one prayer. The constructor receives
 * preference key resource ids rather than values, reads the current type and volume through Prefs,
 * builds the views and shows itself. A checkbox shows or hides the alert type list and the volume
 * bar, and moving the volume bar plays a preview of the chosen tone. OK writes the checked type
 * code and the volume back, asks the host screen to refresh if it is one of two known activities,
 * and closes. Cancel and back close without saving, and every close through closeDialog stops any
 * preview.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.times.palestine.PrayerTimesActivity;
import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.ui.adapters.SingleChoiceAdapter;
import azan.prayer.times.palestine.ui.settings.activities.ActivateAdhanActivity;
import azan.prayer.times.palestine.ui.views.PrefCheckable;
import azan.prayer.times.palestine.ui.views.SettingExpandable;
import azan.prayer.times.palestine.utils.AudioHelper;
import azan.prayer.times.palestine.utils.Prefs;

public class ActivateAdhanDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	ListView lv;
	Activity activity;
	View view = null;
	/**
	 * Each of these holds a string resource id used as a preference key, not a stored value:
	 * path_id and source_id are read to locate the preview tone, and all three sound ids are
	 * passed on to SoundAthanDialog.
	 */
	int position_id, path_id,source_id, type_key,
			volume_key;
	private TextView mTitle;
	int Min_Time = 1;
	/**
	 * The preview player is created on the first volume change, so it stays null until the bar is
	 * moved.
	 */
	AudioHelper audio = null;
	private LinearLayout layout_type;
	private LinearLayout layout_volume;
	private SeekBar seekbar_volume;
	TextView tv_volume;
	private SeekBar seekbar_time;
	private TextView tv_time;
    Activity parent_activity;

	public ActivateAdhanDialog(Activity context, int title_key, int activate_key, int type_key,
			int volume_key, int position_id, int path_id,int source_id) {
		super(context, R.style.PauseDialog);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set the content to our home custom layout dialog
		setContentView(R.layout.dialog_adhan);
        this.parent_activity = context;
		// mTitle must be looked up before any setTitle call, because both overrides below write
		// straight into it.
		mTitle = (TextView) findViewById(R.id.dialog_title);
		setTitle(Prefs.getKeyId(title_key));

		// initBtn looks up the OK and Cancel buttons, so it has to run after setContentView.
		initBtn();

		// sound athan
		this.position_id = position_id;
		this.path_id = path_id;
        this.source_id = source_id;

		this.type_key = type_key;
		this.volume_key = volume_key;
		// layouts
		layout_type = (LinearLayout) findViewById(R.id.layout_type_alert);
		layout_volume = (LinearLayout) findViewById(R.id.layout_volume);

		SettingExpandable soundAlhan = (SettingExpandable) findViewById(R.id.soundAlhan);
		soundAlhan.setOnClickListener(this);

		PrefCheckable check = (PrefCheckable) findViewById(R.id.checkactivate);
		check.setKey(Prefs.getKeyId(activate_key));
		// The initial visibility follows the stored checkbox state; the listener below keeps it in
		// sync after each toggle.
		showLayouts(check.isChecked());
		check.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {
			public void onCheck(boolean isChecked) {
				showLayouts(isChecked);
			}
		});

		String DataArray[] = parent_activity.getResources().getStringArray(
				R.array.athan_type);

		// List View
		lv = (ListView) findViewById(R.id.list);
		SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, DataArray);
		lv.setAdapter(adapter);

		// The stored short code is turned into a row index in athan_type_short. The displayed
		// athan_type array must list the types in the same order, because okClick maps the checked
		// row back through the same index.
		int idx = Prefs.getArrayId(R.array.athan_type_short,
				Prefs.getKeyId(type_key));

		lv.setItemChecked(idx, true);
		lv.setOnItemClickListener(this);
		// This fixes the list height to its full content, so every type is laid out at once
		// instead of the list scrolling inside the dialog.
		setListViewHeightBasedOnItems(lv);

		// seekbar volume
		seekbar_volume = (SeekBar) findViewById(R.id.seekBar_volume);
		tv_volume = (TextView) findViewById(R.id.tv_volume);
		// Volume runs from 0 to 15. The stored integer is used directly both as the bar position
		// and as the label.
		seekbar_volume.setMax(15);

		int sound = Prefs.getPrefIntId(volume_key);

		seekbar_volume.setProgress(sound);
		tv_volume.setText(Integer.toString(sound));

		seekbar_volume
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						tv_volume.setText(Integer.toString(progress));

						// Path and source are read on every change, but they are used only when
						// the player is first created below.
						String path = Prefs.getPrefStringId(ActivateAdhanDialog.this.path_id);
                        String tone_source = Prefs.getPrefStringId(ActivateAdhanDialog.this.source_id);

						// The first change creates the player at the bar's current level and
						// starts playback. Later changes restart playback if it has stopped and
						// then apply the new level.
						if (audio == null) {
							audio = new AudioHelper(parent_activity,
									AudioManager.STREAM_MUSIC, "azan3",
									seekbar_volume.getProgress());
							audio.setUriString(path,tone_source);
							audio.play();

						} else {

							// restart playback if the previous media has stopped
							if (!audio.getMediaPlayer().isPlaying()) {
								audio.play();
							}

							audio.setVolume(seekbar_volume.getProgress());
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		// The constructor shows the dialog itself, so callers only need to construct it.
		show();
	}

	/**
	 * Sums the measured height of every row plus one divider between each pair of rows, then sets
	 * that as a fixed height. For example, 3 rows of 48 px with 1 px dividers give 3*48 + 2*1 =
	 * 146 px. It returns false and changes nothing when no adapter is set.
	 */
	public static boolean setListViewHeightBasedOnItems(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int numberOfItems = listAdapter.getCount();

			// Get total height of all items.
			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
				View item = listAdapter.getView(itemPos, null, listView);
				// A spec of 0 means MeasureSpec.UNSPECIFIED with size 0, so each row reports its
				// natural height.
				item.measure(0, 0);
				totalItemsHeight += item.getMeasuredHeight();
			}

			// Get total height of all item dividers.
			int totalDividersHeight = listView.getDividerHeight()
					* (numberOfItems - 1);

			// Set list height.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalItemsHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();

			return true;

		} else {
			return false;
		}

	}

	/**
	 * Saves the short code of the checked row and the current bar position under the keys given to
	 * the constructor.
	 */
	public void okClick() {

		String type_selected = Prefs.getArrayItem(R.array.athan_type_short,
				lv.getCheckedItemPosition());

		Prefs.setPrefStringId(type_key, type_selected);

		Prefs.setPrefIntId(volume_key, seekbar_volume.getProgress());
	}

	public void onSoundAlhan() {
        new SoundAthanDialog(parent_activity,
                this.position_id, this.path_id,this.source_id);
	}


	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.OkButton) {
			okClick();
			// Only these two host types are refreshed; any other host sees the new values only
			// when it reloads them.
			if(parent_activity instanceof ActivateAdhanActivity) {
                ((ActivateAdhanActivity)parent_activity).refresh();
            }
            if(parent_activity instanceof PrayerTimesActivity) {
                ((PrayerTimesActivity)parent_activity).refresh();
            }
			closeDialog();
		}
		if (id == R.id.CancleButton) {
			closeDialog();
		}
		if (id == R.id.soundAlhan) {
			onSoundAlhan();
		}

	}

	@Override
	public void onBackPressed() {
		// Back still closes the dialog, despite setCancelable(false), because this override calls
		// closeDialog, which also stops the preview.
		super.onBackPressed();
		closeDialog();
	}

	public void closeDialog() {
		dismiss();
		if (audio != null)
			audio.cancel();
	}

	public void showLayouts(boolean isChecked) {
		if (isChecked) {
			layout_type.setVisibility(View.VISIBLE);
			layout_volume.setVisibility(View.VISIBLE);

		} else {
			layout_type.setVisibility(View.GONE);
			layout_volume.setVisibility(View.GONE);
		}
	}

	public void initBtn() {
		// Touching outside the dialog does not cancel it, so every close path goes through the
		// buttons or back.
		setCancelable(false);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lp);

		// A transparent decor background lets the layout's own frame show instead of the default
		// window background.
		view = this.getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		TextView CancleButton = (TextView) findViewById(R.id.CancleButton);
		TextView OkButton = (TextView) findViewById(R.id.OkButton);
		CancleButton.setOnClickListener(this);
		OkButton.setOnClickListener(this);
	}

	public void onCancleButton(View view) {
		closeDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int title_id) {
		super.setTitle(title_id);
		mTitle.setText(parent_activity.getResources().getString(title_id));
	}

}
