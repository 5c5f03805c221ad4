package app.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions of one screen: asks for a permission when it is not granted yet (the
 * answer comes to the activity's onRequestPermissionsResult with the request code), asks after a
 * message saying why, and tells the user what to do after a refusal.
 */
public final class PermissionHelper {

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when permission is granted already; otherwise asks for it under requestCode and
     * returns false.
     */
    public boolean requestPermission(int requestCode, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Shows why the permission is needed ("title|message"; without '|' the text is the message)
     * and asks for it when the user agrees. Nothing is shown when it is granted already.
     */
    public void requestPermissionWithMessage(int requestCode, String message, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int bar = message.indexOf('|');
        String title = bar >= 0 ? message.substring(0, bar) : "";
        String text = bar >= 0 ? message.substring(bar + 1) : message;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton("Allow", (dialog, which) ->
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode))
                .setNegativeButton("Not now", (dialog, which) -> dialog.dismiss());
        if (!title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * After a refusal: when Android will still ask again, a toast says the action needs the
     * permission; when the user chose not to be asked again, a dialog offers the app's settings.
     */
    public void handleDenied(String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            DialogHelper.showToast(activity, "Permission is needed for this action");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("This action needs a permission you turned off. You can allow it in the app's settings.")
                .setPositiveButton("Settings", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
