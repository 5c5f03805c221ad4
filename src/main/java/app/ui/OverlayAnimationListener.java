/*
 * Sets the notification overlay's final visibility once its slide animation ends, reading
 * overlayState through the toggle listener that started the animation. State 1 leaves the overlay
 * visible and any other value hides it.
 */
package app.ui;

import android.animation.Animator;
import android.view.View;

/**
 * Adjust visibility state after animation completes.
 */
final class OverlayAnimationListener implements Animator.AnimatorListener {
    final OverlayToggleListener toggle;

    OverlayAnimationListener(final OverlayToggleListener toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (toggle.fragment.overlayState == 1) {
            toggle.fragment.overlayLayout.setVisibility(View.VISIBLE);
        } else {
            toggle.fragment.overlayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
