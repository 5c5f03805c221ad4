package app.update;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Factory class for {@link AppUpdateManager}.
 */
public final class AppUpdateManagerFactory {

    /** Returns the shared AppUpdateManager instance. */
    @NonNull
    public static AppUpdateManager create(@NonNull Context context) {
        // The holder caches one component, and AppUpdateManagerBuilder always builds an
        // AppUpdateManagerComponentImpl, so this cast holds.
        return ((AppUpdateManagerComponentImpl) AppUpdateManagerHolder.getInstance(context)).appUpdateManager();
    }
}
