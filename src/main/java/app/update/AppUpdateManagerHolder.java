package app.update;

import android.content.Context;

/**
 * Holds the instance of {@link AppUpdateManagerComponent} used to obtain the instance of
 * {@link AppUpdateManager}. It only provides one instance of {@link AppUpdateManagerComponent}
 * no matter how many times {@link #getInstance} is called.
 */
public final class AppUpdateManagerHolder {
    private static AppUpdateManagerComponent instance;

    /**
     * Obtains a reference to the singleton instance of {@link AppUpdateManagerComponent}.
     * @param context The context whose application context (or itself, if none) is held by the
     *                {@link AppUpdateManagerComponent}.
     */
    static synchronized AppUpdateManagerComponent getInstance(Context context) {
        // After the first call the context argument is ignored.
        if (AppUpdateManagerHolder.instance == null) {
            final AppUpdateManagerBuilder builder = new AppUpdateManagerBuilder();
            // The application context is preferred so the long-lived component does not keep an
            // Activity alive. The given context is used only when there is no application context.
            Context applicationContext = context.getApplicationContext();
            builder.setContextHolder(new ContextHolder(
                    applicationContext != null ? applicationContext : context));
            AppUpdateManagerHolder.instance = builder.build();
        }
        return AppUpdateManagerHolder.instance;
    }
}
