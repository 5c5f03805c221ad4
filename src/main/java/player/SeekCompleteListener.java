/*
 * Logs where playback stands once a seek of the player view's MediaPlayer finishes.
 */
package player;

import android.media.MediaPlayer;
import android.util.Log;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * Logs where a seek of the player view's MediaPlayer landed.
 */
public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    private final CustomAudioPlayer player;

    public SeekCompleteListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Reads the position, in milliseconds, after the seek has finished, so the log shows where
        // playback actually landed.
        Log.d("CustomAudioPlayer", "onSeekComplete: position " + mediaPlayer.getCurrentPosition());
    }
}
