package app.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo with the camera app for a screen: makes the file the photo goes to (in the app's
 * Pictures folder) and starts the camera; the result comes to the activity's onActivityResult
 * with the request code. The camera writes through the app's FileProvider
 * (authority &lt;package&gt;.fileprovider).
 */
public final class CameraCaptureHelper {

    private final Activity activity;

    public CameraCaptureHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the camera for requestCode and returns the path the photo will be written to; "" when
     * no camera app is there or the file cannot be made.
     */
    public String captureImagePath(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            DialogHelper.showToast(activity, "No camera app found");
            return "";
        }
        try {
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File photo = File.createTempFile("IMG_" + stamp + "_", ".jpg", dir);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
            return photo.getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            SentryLogger.captureException(e);
            return "";
        }
    }
}
