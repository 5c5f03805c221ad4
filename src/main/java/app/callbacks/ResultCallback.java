package app.callbacks;

/**
 * Receives the text result of a finished job (a file path, a response body).
 */
public interface ResultCallback {

    void onResult(String result);
}
