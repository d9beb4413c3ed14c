/*
 * Edits per-prayer minute offsets within ±10 minutes for six prayer times. For each prayer,
 * seekBar() loads the stored offset, shows it next to the adjusted clock time computed from a
 * Prayers instance, and updates both labels as the bar moves. Each bar holds the offset plus
 * max_offset, so all positions stay non-negative. OK converts every bar back and stores all six
 * offsets; Cancel and back discard the changes. A checkbox shows or hides the six rows.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.prayers.Heure;
import azan.prayer.times.palestine.prayers.Prayers;
import azan.prayer.times.palestine.ui.views.PrefCheckable;
import azan.prayer.times.palestine.utils.Prefs;

import java.util.Locale;

public class AdjustTimeDialog extends Dialog implements View.OnClickListener {

	Context mContext;
	View view = null;
	/**
	 * With max_offset of 10, each bar spans progress 0..20, which maps to offsets -10..+10
	 * minutes.
	 */
	int time_key, period_key, max_offset = 10;
	Prayers pry = null;
	private Heure Fajr;
	private TextView mTitle;
	private LinearLayout layout_fajr;
	private SeekBar seekbar_fajr;
	private LinearLayout layout_shorok;
	private SeekBar seekbar_shorok;
	private LinearLayout layout_duhr;
	private SeekBar seekbar_duhr;
	private LinearLayout layout_asr;
	private SeekBar seekbar_asr;
	private LinearLayout layout_maghrib;
	private SeekBar seekbar_maghrib;
	private LinearLayout layout_ichaa;
	private SeekBar seekbar_ichaa;

	public AdjustTimeDialog(Context mContext) {
		super(mContext);

		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_adjust_time);
		this.mContext = mContext;
		mTitle = (TextView) findViewById(R.id.dialog_title);
		setTitle(R.string.prayer_settings_adjust_time_title);

		initBtn();

		// These computed times are the base that the preview labels add offsets to.
		pry = new Prayers(false,0);

		// layouts
		layout_fajr = (LinearLayout) findViewById(R.id.layout_fajr);
		seekbar_fajr = (SeekBar) findViewById(R.id.seekBar_fajr);
		seekBar(pry.Fajr(), seekbar_fajr, R.id.tv_offset_fajr,
				R.id.tv_time_fajr, R.string.time_adjust_prayer_fajr);

		layout_shorok = (LinearLayout) findViewById(R.id.layout_shorok);
		seekbar_shorok = (SeekBar) findViewById(R.id.seekBar_shorok);
		seekBar(pry.Shurok(), seekbar_shorok, R.id.tv_offset_shorok,
				R.id.tv_time_shorok, R.string.time_adjust_prayer_shorok);

		layout_duhr = (LinearLayout) findViewById(R.id.layout_duhr);
		seekbar_duhr = (SeekBar) findViewById(R.id.seekBar_duhr);
		seekBar(pry.Duhr(), seekbar_duhr, R.id.tv_offset_duhr,
				R.id.tv_time_duhr, R.string.time_adjust_prayer_duhr);

		layout_asr = (LinearLayout) findViewById(R.id.layout_asr);
		seekbar_asr = (SeekBar) findViewById(R.id.seekBar_asr);
		seekBar(pry.Asr(), seekbar_asr, R.id.tv_offset_asr, R.id.tv_time_asr,
				R.string.time_adjust_prayer_asr);

		layout_maghrib = (LinearLayout) findViewById(R.id.layout_maghrib);
		seekbar_maghrib = (SeekBar) findViewById(R.id.seekBar_maghrib);
		seekBar(pry.Maghrib(), seekbar_maghrib, R.id.tv_offset_maghrib,
				R.id.tv_time_maghrib, R.string.time_adjust_prayer_maghrib);

		layout_ichaa = (LinearLayout) findViewById(R.id.layout_ichaa);
		seekbar_ichaa = (SeekBar) findViewById(R.id.seekBar_ichaa);
		seekBar(pry.Ichaa(), seekbar_ichaa, R.id.tv_offset_ichaa,
				R.id.tv_time_ichaa, R.string.time_adjust_prayer_ichaa);

		PrefCheckable check = (PrefCheckable) findViewById(R.id.checkactivate_adjust_time);
		// The initial visibility follows the checkbox, and the listener keeps it in sync after
		// each toggle.
		showLayouts(check.isChecked());

		check.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {
			public void onCheck(boolean isChecked) {
				showLayouts(isChecked);
			}
		});

		show();
	}

	/**
	 * Wires one prayer row. The stored offset sets the initial labels and bar position, and the
	 * listener recomputes the adjusted time from the same base pray_heure on every move.
	 */
	public void seekBar(final Heure pray_heure, SeekBar seekBar,
			int tv_offset_id, final int tv_time_id,
			final int key_pref_offset_time) {

		int offset = Prefs.getPrefIntId(key_pref_offset_time);

		final TextView tv_offset = (TextView) findViewById(tv_offset_id);
		final TextView tv_time = (TextView) findViewById(tv_time_id);

		tv_offset.setText(Integer.toString(offset) + " min");
		tv_time.setText(getTimeOffset(pray_heure, offset));

		seekBar.setMax(max_offset * 2);
		// The stored offset is shifted into bar range: -3 gives progress 7. SeekBar clamps any
		// value outside 0..20.
		seekBar.setProgress(offset + max_offset);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				int offset = progress - max_offset;
				tv_time.setText(getTimeOffset(pray_heure, offset));

				// Only positive offsets get an explicit plus sign; zero shows "0 min", and
				// negative values already carry their minus.
				if (offset > 0) {
					tv_offset.setText("+" + Integer.toString(offset) + " min");

				} else {
					tv_offset.setText(Integer.toString(offset) + " min");
				}

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

	}

	/**
	 * Converts the time to minutes since midnight, adds the offset, and splits the result back
	 * into hours and minutes. For example, 04:55 with +10 gives 295 + 10 = 305 minutes, which is
	 * 05:05.
	 */
	public String getTimeOffset(Heure pray_heure, int offset) {
		long pryH = pray_heure.getHeure();
		long pryM = pray_heure.getMinute();
		long totalM = pryH * 60 + pryM;
		totalM += offset;

		int heure = (int) (totalM / 60);
		int minute = (int) (totalM - heure * 60);

		return String.format(
				new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d:%02d", heure,
				minute);
	}

	/**
	 * Reverses the mapping in seekBar (progress minus max_offset) and saves all six offsets,
	 * including rows currently hidden by the checkbox.
	 */
	public void okClick() {

		Prefs.setPrefIntId(R.string.time_adjust_prayer_fajr,
				seekbar_fajr.getProgress() - max_offset);

		Prefs.setPrefIntId(R.string.time_adjust_prayer_shorok,
				seekbar_shorok.getProgress() - max_offset);

		Prefs.setPrefIntId(R.string.time_adjust_prayer_duhr,
				seekbar_duhr.getProgress() - max_offset);

		Prefs.setPrefIntId(R.string.time_adjust_prayer_asr,
				seekbar_asr.getProgress() - max_offset);

		Prefs.setPrefIntId(R.string.time_adjust_prayer_maghrib,
				seekbar_maghrib.getProgress() - max_offset);

		Prefs.setPrefIntId(R.string.time_adjust_prayer_ichaa,
				seekbar_ichaa.getProgress() - max_offset);
	}

	/**
	 * OK saves and then dismisses; Cancel dismisses without saving, so any bar movements are
	 * discarded.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.OkButton) {
			okClick();
			dismiss();

		}
		if (id == R.id.CancleButton) {
			dismiss();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}

	public void showLayouts(boolean isChecked) {
		if (isChecked) {
			layout_fajr.setVisibility(View.VISIBLE);

			layout_shorok.setVisibility(View.VISIBLE);

			layout_duhr.setVisibility(View.VISIBLE);

			layout_asr.setVisibility(View.VISIBLE);

			layout_maghrib.setVisibility(View.VISIBLE);

			layout_ichaa.setVisibility(View.VISIBLE);

		} else {

			layout_fajr.setVisibility(View.GONE);

			layout_shorok.setVisibility(View.GONE);

			layout_duhr.setVisibility(View.GONE);

			layout_asr.setVisibility(View.GONE);

			layout_maghrib.setVisibility(View.GONE);

			layout_ichaa.setVisibility(View.GONE);

		}
	}

	public void initBtn() {
		// Touching outside does not cancel the dialog; back still closes it because onBackPressed
		// is overridden to dismiss.
		setCancelable(false);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lp);

		view = this.getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		TextView CancleButton = (TextView) findViewById(R.id.CancleButton);
		TextView OkButton = (TextView) findViewById(R.id.OkButton);
		CancleButton.setOnClickListener(this);
		OkButton.setOnClickListener(this);
	}

	public void onCancleButton(View view) {
		dismiss();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int title_id) {
		// The text is resolved through mContext, which the constructor assigns before its setTitle
		// call.
		super.setTitle(title_id);
		mTitle.setText(mContext.getResources().getString(title_id));
	}

}
