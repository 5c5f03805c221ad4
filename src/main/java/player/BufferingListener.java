package player;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * Hands the buffered percentage to the player view, which shows it as the seek bar's secondary
 * progress.
 */
public final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    private final CustomAudioPlayer player;

    public BufferingListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        CustomAudioPlayer.onBufferingUpdate(player, percent);
    }
}
