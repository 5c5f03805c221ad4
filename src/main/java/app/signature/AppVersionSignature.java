package app.signature;

import C.e_2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A lazy static cache of signatures for app versions.
 */
public final class AppVersionSignature {

    /**
     * Keyed by package name. Entries are never removed, so each one lasts for the life of the
     * process.
     */
    private static final ConcurrentHashMap<String, e_2> signatureCache =
            new ConcurrentHashMap<>();

    /**
     * Returns a signature for the current version of the application. If the version can't be
     * determined, a random UUID is used instead.
     *
     * @param context {@link Context} for app.
     */
    @NonNull
    public static e_2 obtain(@NonNull Context context) {
        String packageName = context.getPackageName();
        e_2 result = signatureCache.get(packageName);
        if (result == null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), /*flags=*/ 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
            }
            // Without package info a random UUID is used, so the key matches nothing produced in
            // another process.
            String version = packageInfo != null ? String.valueOf(packageInfo.versionCode)
                    : UUID.randomUUID().toString();

            result = new ObjectKey(version);
            // If callers race, the first stored value wins and every caller returns that one, even
            // if it built its own UUID.
            e_2 previous = signatureCache.putIfAbsent(packageName, result);
            if (previous != null) {
                result = previous;
            }
        }

        return result;
    }
}
