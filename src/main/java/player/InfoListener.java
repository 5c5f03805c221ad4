package player;

import android.media.MediaPlayer;
import android.util.Log;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * Shows the player view's loader while the MediaPlayer stalls to buffer, and hides it when
 * playback goes on.
 */
public final class InfoListener implements MediaPlayer.OnInfoListener {
    private final CustomAudioPlayer player;

    public InfoListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d("CustomAudioPlayer", "onInfo: " + what + " extra " + extra);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            player.showLoader(true);
            return true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            player.showLoader(false);
            return true;
        }
        return false;
    }
}
