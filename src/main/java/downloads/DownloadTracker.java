package downloads;

import com.dalsanix.anywhereworks.global.AWApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import json.JsonSerializer;
import preferences.PreferenceStore;

/**
 * The DownloadManager ids of the app's downloads that are still running, kept as a JSON array
 * under "CANCELLABLE_DOWNLOADS" (FileHelper.download adds to it): they are cancelled when the
 * network goes away and dropped once finished.
 */
public final class DownloadTracker {
    private static final String KEY = "CANCELLABLE_DOWNLOADS";

    private DownloadTracker() {
    }

    /**
     * A new, modifiable list of the stored ids; empty when none are stored.
     */
    public static synchronized List<Long> getDownloadIds() {
        List<Long> ids = new ArrayList<>();
        String json = new PreferenceStore(AWApplication.appContext).sharedPreferences().getString(KEY, null);
        if (json == null || json.isEmpty()) {
            return ids;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getLong(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /** Drops one id from the stored list. */
    public static synchronized void removeDownloadId(long downloadId) {
        List<Long> ids = getDownloadIds();
        if (ids.remove(Long.valueOf(downloadId))) {
            new PreferenceStore(AWApplication.appContext).save(new JsonSerializer().toJson(ids), KEY);
        }
    }
}
