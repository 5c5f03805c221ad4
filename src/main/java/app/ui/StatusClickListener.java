package app.ui;

import android.view.View;

/**
 * Selector 0 picks the long duration, 1 opens the camera for a post, and any other value presets
 * the away status.
 */
public final class StatusClickListener implements View.OnClickListener {
    public final StatusFragment owner;
    public final int selector;

    public StatusClickListener(StatusFragment owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                StatusFragment.selectLongDuration(this.owner);
                return;
            case 1:
                StatusFragment.openCamera(this.owner);
                return;
            default:
                StatusFragment.setAwayStatus(this.owner);
                return;
        }
    }
}
