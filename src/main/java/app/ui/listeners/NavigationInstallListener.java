package app.ui.listeners;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.play.core.install.InstallState;

public final class NavigationInstallListener implements G3.a_2{
    public final NavigationActivity activity;

    public NavigationInstallListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override
    public final void a(Object obj) {
        NavigationActivity.onInstallStateUpdated(this.activity, (InstallState) obj);
    }
}
