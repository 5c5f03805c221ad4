package com.dalsanix.anywhereworks.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import app.helpers.EncryptedPrefsStore;
import com.dalsanix.anywhereworks.receiver.NetworkChangeReceiver;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;

/**
 * The Application: holds the app context for the helpers that have no other (read as appContext,
 * context, mContext and o), the package preferences, and the activity in front.
 */
public class AWApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static Context appContext;
    public static Context context;
    public static Context mContext;
    public static Context o;
    /**
     * NetworkChangeReceiver's first broadcast only sets this; reconnects start from the second.
     */
    public static boolean networkReceiverInitialized;

    public SharedPreferences preferences;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = context = mContext = o = getApplicationContext();
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Firebase reads its project from res/values/firebase.xml (no start-up provider here)
        FirebaseApp.initializeApp(this);
        registerActivityLifecycleCallbacks(this);
        SentryAndroid.init(this, options -> configureSentry(this, options));
        // Connectivity broadcasts reach only receivers registered at run time
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The push token is stored as firebase_token (AppCallbackAdapter kind 0)
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new AppCallbackAdapter(this, 0));
    }

    /**
     * Reporting goes to the DSN that remote config stored; reports stay off without it, or when
     * is_sentry_enabled is false.
     */
    public static void configureSentry(AWApplication application, SentryAndroidOptions options) {
        String dsn = "";
        try {
            dsn = new EncryptedPrefsStore(application).openEncryptedPrefs().getString("SENTRY_DNS", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        options.setDsn(application.preferences.getBoolean("is_sentry_enabled", true) ? dsn : "");
        options.setRelease("3.2.2.20241025");
    }

    /**
     * The resumed activity, or the last one that was, while it is not destroyed.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
