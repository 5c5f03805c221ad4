package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.List;

import app.api.AwApiClient;
import helpers.FileUploader;

/**
 * Shares files already uploaded with people and streams: grants them access to the files through
 * the file API. Blocks; run it off the main thread.
 */
public final class FileShareHelper {

    private final SharedPreferences prefs;

    public FileShareHelper(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Gives the recipients (users, and streams for collaboration entities) private access to the
     * files; true when the file API accepted it.
     */
    public boolean shareFiles(List<String> fileIds, List<EntityJDO> recipients) {
        ArrayList<String> users = new ArrayList<>();
        ArrayList<String> streams = new ArrayList<>();
        for (EntityJDO recipient : recipients) {
            if (recipient.getType() == EntityJDO.EntityType.COLLAB) {
                streams.add(recipient.getID());
            } else {
                users.add(recipient.getID());
            }
        }
        try {
            HttpHelper response = AwApiClient.shareFiles(prefs.getString("fullAuth_accessToken", ""), fileIds,
                    FileUploader.UploadType.PRIVATE.name(), users, streams);
            return response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            return false;
        }
    }
}
