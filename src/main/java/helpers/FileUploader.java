package helpers;

/**
 * The types FileUploaderService uploads with: who may see an uploaded file, and the callback told
 * about each file's progress and result.
 */
public final class FileUploader {

    private FileUploader() {
    }

    /**
     * Who can open an uploaded file: only the people it is shared with, anyone with the link, or
     * everyone in the account (feed attachments).
     */
    public enum UploadType {
        PRIVATE,
        PUBLIC,
        ACCOUNT_ACCESS
    }

    /**
     * Told about one file of an upload: its progress while it goes out, then the server's reply.
     */
    public interface UploadCallback {

        /** fileUri is the file as it was queued; responseData the server's JSON reply. */
        void onUploadComplete(String fileUri, String responseData);

        /** transferred counts the files already done; progress is the current file's percent. */
        void onProgressUpdate(int transferred, int progress);
    }
}
