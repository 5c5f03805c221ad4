package player;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * Hands the end of playback to the player view, which rewinds its controls.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    private final CustomAudioPlayer player;

    public CompletionListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        CustomAudioPlayer.onPlaybackCompleted(player);
    }
}
