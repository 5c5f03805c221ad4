package player;

import android.view.View;

/**
 * Takes taps on the player's loading spinner so they do not reach the views under it; a tap does
 * nothing while the audio loads.
 */
public final class LoaderClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    }
}
