/*
 * Hides the notification overlay on click: it sets overlayState to 2 and slides the overlay up by
 * its own height. OverlayAnimationListener then hides it when the slide ends.
 */
package app.ui;

import android.view.View;

/**
 * Hides the expanded notification overlay.
 */
final class OverlayToggleListener implements View.OnClickListener {
    final StatusFragment fragment;

    OverlayToggleListener(final StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.overlayState = 2;
        fragment.overlayLayout.animate().translationY(-fragment.overlayLayout.getHeight()).setListener(new OverlayAnimationListener(this));
    }

}
