package callbacks;

/**
 * The dialog that shows the files picked for upload; told when the user is done with it.
 */
public interface UploadProgressView {

    void onDismiss();
}
