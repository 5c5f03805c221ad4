package callbacks;

/**
 * Actions on one row of the list of file uploads, given by its position.
 */
public interface UploadEventListener {

    /** Shows the row's current state again. */
    void onRefresh(int position);

    /** Stops the row's upload. */
    void onCancelUpload(int position);

    /** Starts the row's failed upload again. */
    void onRetryUpload(int position);
}
