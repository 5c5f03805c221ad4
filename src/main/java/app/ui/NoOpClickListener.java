/*
 * A click listener whose handler only reads TeamsFragment.initialCount and does nothing else.
 */
package app.ui;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        int i = TeamsFragment.initialCount;
    }
}
