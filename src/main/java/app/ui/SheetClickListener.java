/*
 * Routes one click either to resetting the status form or to presetting the busy status, depending
 * on the selector fixed when the listener is built.
 */
package app.ui;

import android.view.View;

/**
 * Selector 0 resets the status form; any other value presets the busy status.
 */
public final class SheetClickListener implements View.OnClickListener {
    public final StatusFragment owner;
    public final int selector;

    public SheetClickListener(StatusFragment owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 resets; every other selector, including negative values, applies the busy preset.
        switch (this.selector) {
            case 0:
                StatusFragment.resetForm(this.owner);
                return;
            default:
                StatusFragment.setBusyStatus(this.owner);
                return;
        }
    }
}
