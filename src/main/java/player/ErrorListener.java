package player;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * Hands a playback error to the player view, which resets the MediaPlayer.
 */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    private final CustomAudioPlayer player;

    public ErrorListener(CustomAudioPlayer player) {
        this.player = player;
    }

    /**
     * Returns true: the error is handled, so the completion listener is not called for it.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        CustomAudioPlayer.onMediaError(player, mediaPlayer, what, extra);
        return true;
    }
}
