/*
 * Runnable that either scrolls an ArchiveOrTrashActivity to the top or shows NavigationActivity's
 * restart dialog, depending on an action code chosen at construction. Both branches call static
 * helpers with the held activity, so the runnable can be queued and run later without other state.
 */
package app.ui.listeners;

import androidx.fragment.app.FragmentActivity;

import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;

/**
 * The held activity must match the action. Code 0 expects ArchiveOrTrashActivity and any other
 * code expects NavigationActivity, otherwise run throws ClassCastException.
 */
public final class ArchiveOrNavigationRunnable implements Runnable {
    public final int action;
    public final FragmentActivity activity;

    public ArchiveOrNavigationRunnable(FragmentActivity fragmentActivity, int i) {
        this.action = i;
        this.activity = fragmentActivity;
    }

    @Override
    public final void run() {
        int i = this.action;
        FragmentActivity fragmentActivity = this.activity;
        // For example, an instance built with a NavigationActivity and code 1 falls to the default
        // branch and shows the restart dialog.
        switch (i) {
            case 0:
                ArchiveOrTrashActivity.scrollToTop((ArchiveOrTrashActivity) fragmentActivity);
                return;
            default:
                NavigationActivity.showRestartDialog((NavigationActivity) fragmentActivity);
                return;
        }
    }
}
