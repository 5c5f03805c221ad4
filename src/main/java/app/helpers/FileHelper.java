package app.helpers;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.FileMetaJDO;

import downloads.DownloadTracker;
import text.TextFormatter;
import json.JsonSerializer;
import util.StringChecks;
import app.util.UrlBuilder;
import preferences.PreferenceStore;

import java.io.File;

/**
 * Helper class to handle file operations such as downloading, retrieving file metadata,
 * and determining file types based on MIME types.
 */
public final class FileHelper {

  /**
   * Downloads a file from a given URL using Android's DownloadManager and saves it in the appropriate directory.
   *
   * @param context     The context from which the download is initiated.
   * @param downloadUrl The URL of the file to be downloaded.
   * @param fileName    The name to save the file as.
   * @param fileType    The type of the file (e.g., Image, Audio, Video).
   * @param whichToken  Token type to choose correct file access token.
   */
  public static void download (@NonNull Context context, @NonNull String downloadUrl, @NonNull String fileName, @NonNull FileType fileType, int whichToken) {

    String folderName = context.getResources().getString(R.string.app_name);
    StringBuilder subDir = new StringBuilder(UrlBuilder.build(new StringBuilder(), "/", folderName));

    // Determine the subdirectory based on file type.
    switch (fileType) {
      case IMAGE_TYPE : subDir.append("/Photo"); break;
      case AUDIO_TYPE : subDir.append("/Audio"); break;
      case VIDEO_TYPE : subDir.append("/Video"); break;
      case DOC_TYPE   : subDir.append("/Doc"); break;
      // Every FileType value appends a suffix, so the path always ends in a type folder, for
      // example app_name "Notes" with IMAGE_TYPE gives "/Notes/Photo".
      case UNKNOWN_FILE_TYPE : subDir.append("/File"); break;
    }

    // The directory is created under the app-specific external files directory, but the download
    // itself goes to a public directory. If the directory cannot be made, the method returns
    // before anything is queued.
    File directory = new File(context.getExternalFilesDir(null) + subDir.toString());
    if (!directory.exists()) {
      boolean dirCreated = directory.mkdirs();
      if (!dirCreated) {
        Log.e("File Handling Helper::", "Directory not created", null);
        return;
      }
    }

    // Initiate file download via DownloadManager.
    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    Uri downloadUri = Uri.parse(downloadUrl);
    DownloadManager.Request request = new DownloadManager.Request(downloadUri);

    // Token type 2 uses the file access token, every other type the branding file access token.
    String fileAccessToken = whichToken == 2
            ? context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("file_access_token", "")
            : context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("branding_file_access_token", "");

    // From Q on, the file goes under DCIM with the subdirectory and file name as its relative
    // path. Below Q, the subdirectory string itself is passed as the public directory type.
    request
            .addRequestHeader("Authorization", "Bearer " + fileAccessToken)
            .setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI |
                    DownloadManager.Request.NETWORK_MOBILE)
            .setAllowedOverRoaming(true)
            .setTitle(folderName + ": " + fileName)
            .setDestinationInExternalPublicDir(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Environment.DIRECTORY_DCIM : subDir.toString(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? File.separator + subDir + File.separator + fileName : fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

    long downloadId = downloadManager.enqueue(request);
    PreferenceStore store = new PreferenceStore(AWApplication.appContext);

    // Update cancellable downloads in storage
    var pendingDownloads = DownloadTracker.getDownloadIds();
    // The new id is added to the tracked list and the whole list is saved as JSON under
    // "CANCELLABLE_DOWNLOADS".
    pendingDownloads.add(downloadId);
    store.save(new JsonSerializer().toJson(pendingDownloads), "CANCELLABLE_DOWNLOADS");
  }

  /**
   * Retrieves metadata about the file specified by the given URI.
   *
   * @param context The context to access content resolver.
   * @param uri     The URI of the file.
   * @return A FileMetaJDO object containing the file's name, MIME type, and size.
   */
  public static FileMetaJDO getFileMeta (Context context, Uri uri) {
    FileMetaJDO metaJDO = new FileMetaJDO();
    String mimeType = null, fileName = null;
    // Float.MAX_VALUE marks "size not found yet"; it is turned into 0 before returning.
    float fileSize = Float.MAX_VALUE;

    try {
      // uri_ starts as the given URI and may be replaced by a space-stripped copy. The fallbacks
      // after the inner try use uri_, not uri.
      var uri_ = uri;
      try {
        // Query content resolver for file metadata.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
          }

          // Get MIME type
          if (cursor.getColumnIndex("mime_type") >= 0) {
            mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
          }

          // Get size
          if (cursor.getColumnIndex(OpenableColumns.SIZE) >= 0) {
            fileSize = cursor.getFloat(cursor.getColumnIndex(OpenableColumns.SIZE));
          }

          // Get MIME type
          if (mimeType == null) {
            if (cursor.getColumnIndex("_data") >= 0) {
              var fileRealPath = cursor.getString(cursor.getColumnIndex("_data"));
              String extension = MimeTypeMap.getFileExtensionFromUrl(fileRealPath);
              if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
              }
            }
          }
          cursor.close();
        } else {
          if (cursor != null) {
            cursor.close();
          }
          // Handle URI with possible whitespace characters.
          boolean hasWhiteSpace = false;
          var uriString = uri.toString();
          if (!StringChecks.isEmpty(uriString)) {
            for (int i = 0; i < uriString.length(); i++) {
              if (Character.isWhitespace(uriString.charAt(i))) {
                hasWhiteSpace = true;
                break;
              }
            }
          }

          if (hasWhiteSpace) {
            uri_ = Uri.parse(uri.toString().replace(" ", ""));
          }

          // Extract file name from path.
          var file = new File(uri_.getPath());
          fileName = file.getName();

          // Determine MIME type from file extension.
          String extension = MimeTypeMap.getFileExtensionFromUrl(uri_.toString());
          if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
          }

          // Get size
          try (var descriptor = context.getContentResolver().openFileDescriptor(Uri.fromFile(file), "r")) {
            fileSize = descriptor.getStatSize();
          }
        }
      } catch (Exception e) {
        SentryLogger.captureException(e);
        e.printStackTrace();
      }

      // Ensure MIME type is not null
      if (mimeType == null) {
        // MIME type sources are tried in this order: cursor column, file extension, content
        // resolver, then the "mimeType" query parameter. The first non-null one wins.
        mimeType = context.getContentResolver().getType(uri_);
      }
      if (mimeType == null) {
        mimeType = uri_.getQueryParameter("mimeType");
      }
      if (fileName == null) {
        // Ensure filename is not null
        fileName = uri_.getQueryParameter("fileName");
        // Only the last path segment is kept, so a "fileName" of "docs/a.pdf" becomes "a.pdf".
        if (fileName != null && fileName.contains("/")) {
          fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
      }
      if (fileSize == Float.MAX_VALUE) {
        fileSize = 0;
      }

    } catch (Exception e) {
      SentryLogger.captureException(e);
      e.printStackTrace();
    }

    // The name is formatted only when present; a missing name stays null.
    metaJDO.setFileName(fileName != null ? TextFormatter.INSTANCE.formatFileName(fileName) : null);
    metaJDO.setFileSize(fileSize);
    metaJDO.setMIMEType(mimeType);
    return metaJDO;
  }

  /**
   * Determines the file type based on its MIME type.
   *
   * @param mime The MIME type of the file.
   * @return The corresponding FileType enum.
   */
  public static FileType getFileTypeFromMime (String mime) {
    // The mime must not be null, because contains is called on it directly. Checks run in order
    // and the first match wins, for example "application/pdf" gives DOC_TYPE and "video/mp4" gives
    // VIDEO_TYPE. A string matching nothing gives UNKNOWN_FILE_TYPE.
    FileType type = FileType.UNKNOWN_FILE_TYPE;
    if (mime.contains("pdf") || mime.contains("doc") || mime.contains("text") || mime.contains("msword")) {
      type = FileType.DOC_TYPE;
    } else if (mime.contains("mp4") || mime.contains("mov") || mime.contains("avi") || mime.contains("quicktime") || mime.contains("video/mpeg")) {
      type = FileType.VIDEO_TYPE;
    } else if (mime.contains("mp3") || mime.contains("wav") || mime.contains("aac") || mime.contains("mpeg")) {
      type = FileType.AUDIO_TYPE;
    } else if (mime.contains("jpg") || mime.contains("jpeg") || mime.contains("png") || mime.contains("gif") || mime.contains("svg")) {
      type = FileType.IMAGE_TYPE;
    }
    return type;
  }

  /**
   * Enum representing different file types.
   */
  public enum FileType {
    IMAGE_TYPE,
    VIDEO_TYPE,
    AUDIO_TYPE,
    DOC_TYPE,
    UNKNOWN_FILE_TYPE
  }
}
