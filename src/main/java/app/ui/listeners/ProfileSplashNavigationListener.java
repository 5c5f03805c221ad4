/*
 * One object implementing three callback interfaces, each serving a different screen: onResult
 * feeds ViewProfileActivity, onRefreshResult lets SplashActivity proceed, and onSuccess passes an
 * AppUpdateInfo to NavigationActivity. The single activity field is cast per callback, so an
 * instance may only be registered for the callback matching the activity it was built with; any
 * other pairing throws ClassCastException.
 */
package app.ui.listeners;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.ResultCallback;
import app.helpers.FullAuthHelper;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

public final class ProfileSplashNavigationListener implements OnSuccessListener, FullAuthHelper.RefreshCallback, ResultCallback {
    /**
     * Typed as FragmentActivity so one field can hold any of the three screens.
     */
    public final FragmentActivity activity;

    public ProfileSplashNavigationListener(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    @Override
    public final void onResult(String str) {
        ViewProfileActivity.onProfileResult((ViewProfileActivity) this.activity, str);
    }

    @Override
    public final void onRefreshResult(boolean z) {
        SplashActivity.proceedAfterConfig((SplashActivity) this.activity, z);
    }

    @Override
    public final void onSuccess(Object obj) {
        // The Task result arrives as Object and is cast to AppUpdateInfo, so only an update info
        // task should report here.
        NavigationActivity.handleUpdateDownloaded((NavigationActivity) this.activity, (AppUpdateInfo) obj);
    }
}
