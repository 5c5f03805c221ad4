/*
 * Forwards a long press to MessageDetailFragment.showCallerSheet and returns true to mark the long
 * press as consumed.
 */
package app.ui;

import android.view.View;

public final class LongClickListener implements View.OnLongClickListener {
    public final MessageDetailFragment owner;

    public LongClickListener(MessageDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        MessageDetailFragment.showCallerSheet(this.owner);
        return true;
    }
}
