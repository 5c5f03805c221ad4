package app.update;

import app.ui.listeners.NavigationInstallListener;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

/**
 * Checks whether updates are available and starts update flows. Asynchronous calls return a
 * {@link com.google.android.gms.tasks.Task}.
 */
public interface AppUpdateManager {

    /** Starts an app update flow and returns whether it was started. */
    @Deprecated
    boolean startUpdateFlowForResult(@NonNull AppUpdateInfo appUpdateInfo,
        int updateControlType,
        @NonNull Activity activity) throws IntentSender.SendIntentException;
    /** Returns a Task containing an {@link AppUpdateInfo} object. */
    @NonNull
    Task<AppUpdateInfo> requestAppUpdateInfo();

    /**
     * Completes the installation of an update.
     */
    @NonNull
    public abstract Task<Void> completeUpdate();



    /**
     * Registers a listener to be notified of updates on an update flow.
     */
    public abstract void registerListener(@NonNull NavigationInstallListener listener);

    /** Unregisters a listener from being notified of updates to an update flow. */
    public abstract void unregisterListener(@NonNull NavigationInstallListener listener);


}
