/*
 * Passes only the changed key to NotificationPreferenceActivity.onPreferenceChanged, so the
 * activity reads the new value itself. SharedPreferences holds its listeners weakly, so this
 * object must be strongly referenced elsewhere to keep receiving calls.
 */
package app.ui.listeners;

import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity;

public final  class NotificationPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final NotificationPreferenceActivity activity;

    public NotificationPreferenceListener(NotificationPreferenceActivity activity) {
        this.activity = activity;
    }
@Override
public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
    NotificationPreferenceActivity.onPreferenceChanged(activity, key);
}
}
