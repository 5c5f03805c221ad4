package images;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Builds the URL an image is loaded or downloaded from: the stored file link with the file access
 * token added as its auth_token parameter.
 */
public final class ImageUrlBuilder {

    private ImageUrlBuilder() {
    }

    /**
     * Token kind 2 adds the file access token, any other kind the branding file access token (as
     * FileHelper.download picks them). A null or empty URL is returned as is.
     */
    public static String getImageUrl(Context context, String url, int tokenKind) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String token = tokenKind == 2
                ? prefs.getString("file_access_token", "")
                : prefs.getString("branding_file_access_token", "");
        return url + (url.contains("?") ? "&" : "?") + "auth_token=" + token;
    }
}
