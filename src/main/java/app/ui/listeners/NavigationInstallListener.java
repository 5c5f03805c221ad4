/*
 * Receives Play Core install state updates and forwards each one to
 * NavigationActivity.onInstallStateUpdated with the held activity.
 */
package app.ui.listeners;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class NavigationInstallListener implements InstallStateUpdatedListener {
    public final NavigationActivity activity;

    public NavigationInstallListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override
    public final void onStateUpdate(InstallState obj) {
        // The listener keeps no state, so every update reaches the activity, repeats included.
        NavigationActivity.onInstallStateUpdated(this.activity, (InstallState) obj);
    }
}
