/*
 * Holds one update check's result as values fixed at construction: availability, install status,
 * version code, priority, download progress and four optional pending intents, plus one flag that
 * can change. getIntent picks the intent for update type 0 or 1. It prefers the primary intent and
 * uses the fallback only when the options allow updates and bytesDownloaded does not exceed
 * totalBytesToDownload. isUpdateTypeAllowed builds default options for a type and reports whether
 * getIntent finds a non-null intent. AppUpdateManagerImpl sets the inAppUpdateStarted flag when it
 * launches a flow, and checks it so the same info object cannot launch a second flow.
 */
package app.update;

import android.app.PendingIntent;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class AppUpdateInfo {

    private final int availabilityStatus;

    @Nullable
    private final Integer updatePriority;

    private final int installStatus;

    private final int availableVersionCode;

    final private long bytesDownloaded;

    final private long totalBytesToDownload;

    final private Map intentsByType;

    @Nullable private final PendingIntent flexibleIntent;

    @Nullable private final PendingIntent immediateIntent;

    @Nullable private final PendingIntent flexibleFallbackIntent;

    @Nullable private final PendingIntent immediateFallbackIntent;

    /**
     * Starts false and only setInAppUpdateStarted changes it, always to true; nothing in this
     * class resets it, so another launch needs a fresh info object.
     */
    private boolean inAppUpdateStarted = false;

    private AppUpdateInfo(
            int availabilityStatus,
            int availableVersionCode,
            int installStatus,
            @Nullable Integer updatePriority,
            long bytesDownloaded,
            long totalBytesToDownload,
            @Nullable PendingIntent flexibleIntent,
            @Nullable PendingIntent immediateIntent,
            @Nullable PendingIntent flexibleFallbackIntent,
            @Nullable PendingIntent immediateFallbackIntent,
            HashMap intentsByType) {
        this.availabilityStatus = availabilityStatus;
        this.availableVersionCode = availableVersionCode;
        this.installStatus = installStatus;
        this.updatePriority = updatePriority;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.flexibleIntent = flexibleIntent;
        this.immediateIntent = immediateIntent;
        this.flexibleFallbackIntent = flexibleFallbackIntent;
        this.immediateFallbackIntent = immediateFallbackIntent;
        this.intentsByType = intentsByType;
    }

    /** Creates an {@link AppUpdateInfo}; some of the passed values are not kept. */
    public static AppUpdateInfo create(
            int updateAvailability,
            int availableVersionCode,
            int installStatus,
            @Nullable Integer updatePriority,
            int clientVersionStalenessDays,
            long bytesPatchDownloaded,
            long releaseNotesLength,
            long bytesDownloaded,
            long totalBytesToDownload,
            @Nullable PendingIntent flexibleIntent,
            @Nullable PendingIntent immediateIntent,
            @Nullable PendingIntent flexibleFallbackIntent,
            @Nullable PendingIntent immediateFallbackIntent,
            HashMap intentsByType) {

        // clientVersionStalenessDays, bytesPatchDownloaded and releaseNotesLength are dropped
        // here. The rest go in the constructor's order, which keeps availableVersionCode before
        // installStatus.
        return new AppUpdateInfo(
                updateAvailability,
                availableVersionCode,
                installStatus,
                updatePriority,
                bytesDownloaded,
                totalBytesToDownload,
                flexibleIntent,
                immediateIntent,
                flexibleFallbackIntent,
                immediateFallbackIntent,
                intentsByType);
    }

    public int getAvailabilityStatus() {
        return availabilityStatus;
    }

    public @Nullable Integer getUpdatePriority() {
        return updatePriority;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    /** Returns whether an intent is available for the given update type. */
    public boolean isUpdateTypeAllowed(int updateType) {
        // Only the type is set explicitly and applyDefaults supplies the rest before build, so the
        // fallback branch of getIntent depends on what those defaults allow.
        AppUpdateOptionsBuilder appUpdateOptionsBuilder = new AppUpdateOptionsBuilder();
        appUpdateOptionsBuilder.setUpdateType(updateType);
        appUpdateOptionsBuilder.applyDefaults();
        return getIntent(appUpdateOptionsBuilder.build()) != null;
    }

    public int getAvailableVersionCode() {
        return availableVersionCode;
    }

    /**
     * Returns the intent for the requested update type, or its fallback intent when the options
     * allow it and the downloaded bytes do not exceed the total.
     */
    @Nullable
    PendingIntent getIntent(AppUpdateOptions options) {
        // Type 0 selects the immediate intents and type 1 the flexible ones; any other type falls
        // through to null.
        int type = options.getUpdateType();
        long cached = totalBytesToDownload;
        long downloaded = bytesDownloaded;
        boolean shouldReturn;
        if (type == 0) {
            if (immediateIntent != null) {
                return immediateIntent;
            }
            // Example: with 500 of 1000 bytes downloaded and updates allowed, a missing immediate
            // intent yields immediateFallbackIntent, which may itself be null; with 1200 of 1000
            // the result is null.
            shouldReturn = options.isUpdateAllowed() && downloaded <= cached;
            if (shouldReturn) {
                return immediateFallbackIntent;
            }
        } else if (options.getUpdateType() == 1) {
            if (flexibleIntent != null) {
                return flexibleIntent;
            }
            shouldReturn = options.isUpdateAllowed() && downloaded <= cached;
            if (shouldReturn) {
                return flexibleFallbackIntent;
            }
        }
        return null;
    }

    /**
     * Called by the manager before it sends the intent, which is what blocks a repeat launch from
     * this object.
     */
    void setInAppUpdateStarted() {
        inAppUpdateStarted = true;
    }

    boolean isInAppUpdateStarted() {
        return inAppUpdateStarted;
    }
}
