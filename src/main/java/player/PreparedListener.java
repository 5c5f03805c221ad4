package player;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * Hands the end of preparation to the player view, which shows the duration and starts playback.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    private final CustomAudioPlayer player;

    public PreparedListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        CustomAudioPlayer.onPrepared(player);
    }
}
