/*
 * Activity that shows the dua after the athan and plays its recording on the music stream when the
 * play view is tapped. Playback is stopped when the activity pauses.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;
import azan.prayer.times.palestine.utils.AudioHelper;

public class dialog_dua_after_adan extends ActivityLocale {
	private AudioHelper audio;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dua_after_adan);
	}
	
	public void onPlayDuaa(View v) {
		// Each tap stops the earlier helper and creates a new one on the music stream.
		if (audio != null)
			audio.cancel();
		audio = new AudioHelper(this, AudioManager.STREAM_MUSIC, "duaa_after_adan", 10);
		audio.play();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the sound when the activity leaves the foreground, so it does not keep playing
		// behind another screen.
		if (audio != null)
			audio.cancel();
	}
	
}
