package app.logging;

import android.util.Log;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;

/**
 * Notes what went wrong while loading data from the server. Each line goes to the log and, as a
 * breadcrumb, into the next crash report.
 */
public final class LoadingObserver {

    private static LoadingObserver instance;

    private LoadingObserver() {
    }

    public static synchronized LoadingObserver getInstance() {
        if (instance == null) {
            instance = new LoadingObserver();
        }
        return instance;
    }

    public void log(String message) {
        Log.w("LoadingObserver", message);
        Breadcrumb breadcrumb = new Breadcrumb(message);
        breadcrumb.setCategory("loading");
        Sentry.addBreadcrumb(breadcrumb);
    }
}
