/*
 * Plays one alert sound at a time through a single MediaPlayer that it owns. The constructor fixes
 * the stream and the fallback raw resource, setUriString may swap in another source, and setVolume
 * may be called before or during playback. play always tears down the previous player through
 * cancel before it builds a new one, so at most one player is alive. cancel leaves the field null,
 * and getMediaPlayer then returns null.
 */
package azan.prayer.times.palestine.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays a sound on a given stream at a volume of 0..15: the raw resource named in the
 * constructor, or the URI or file path given by setUriString.
 */
public class AudioHelper {

    private static final int MAX_VOLUME = 15;
    private final Context context;
    private final int streamType;
    private final String rawName;
    /**
     * Kept even while no player exists, so a level set before play is applied once the next player
     * is prepared.
     */
    private int volume;
    private String path;
    private MediaPlayer mediaPlayer;

    public AudioHelper(Context context, int streamType, String rawName, int volume) {
        this.context = context;
        this.streamType = streamType;
        this.rawName = rawName;
        this.volume = volume;
    }

    /**
     * Plays path instead of the raw sound: a URI ("android.resource://...", "content://...",
     * "file://...") or a file path starting with "/". An empty path keeps the raw sound. The
     * source (where the tone was chosen from) is not needed: the path's form tells how to open it.
     */
    public void setUriString(String path, String source) {
        this.path = path;
    }

    /**
     * Starts from the beginning, releasing any earlier player. A sound that cannot be opened is
     * logged and leaves a player that is not playing.
     */
    @SuppressWarnings("deprecation")
    public void play() {
        cancel();
        mediaPlayer = new MediaPlayer();
        // Must precede prepare, because the stream type only takes effect on a player that is not
        // yet prepared.
        mediaPlayer.setAudioStreamType(streamType);
        try {
            if (path == null || path.isEmpty())
                mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + rawName));
            else if (path.startsWith("/"))
                mediaPlayer.setDataSource(path);
            else
                mediaPlayer.setDataSource(context, Uri.parse(path));
            // prepare blocks until the source is ready, and only then are the volume and start
            // applied.
            mediaPlayer.prepare();
            setVolume(volume);
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            // After a failure the field still holds the unstarted player, so cancel has to cope
            // with stop throwing.
            Utils.logd("AudioHelper: " + e);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            // Clamps to 0..15 and scales to 0..1: 10 gives 0.667, 20 gives 1.0 and -2 gives 0.
            float level = Math.max(0, Math.min(volume, MAX_VOLUME)) / (float) MAX_VOLUME;
            mediaPlayer.setVolume(level, level);
        }
    }

    /**
     * Stops and releases the player.
     */
    public void cancel() {
        if (mediaPlayer == null)
            return;
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            // not started: nothing to stop
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
