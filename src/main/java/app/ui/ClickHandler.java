/*
 * Forwards a click to a StatusFragment action chosen by the op code: 0 shows the user's updates,
 * and any other value opens the hour-duration selection.
 */
package app.ui;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    public final int op;

    public final StatusFragment ref;

    public ClickHandler(final StatusFragment target, final int code) {
        this.op = code;
        this.ref = target;
    }

    @Override
    public void onClick(final View v) {
        switch (this.op) {
            case 0:
                StatusFragment.showMyUpdates(this.ref);
                break;
            default:
                StatusFragment.selectHourDuration(this.ref);
        }
    }
}
