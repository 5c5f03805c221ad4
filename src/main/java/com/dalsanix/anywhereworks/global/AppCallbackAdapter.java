/*
 * Routes Play services task completions and voice SDK setup results to one target object, with an
 * integer code picking the handler for task completions. Code 0 logs a failed FCM token fetch or
 * stores the token in the application's preferences under firebase_token. Code 1 triggers a remote
 * config fetch and ignores the task's outcome, and any other code hands the task to the initial
 * sync service. Setup completion always goes to the branding login presenter.
 */
package com.dalsanix.anywhereworks.global;

import android.util.Log;

import com.dalsanix.anywhereworks.service.InitialSyncService;
import com.dalsanix.voiceclientsdk.AppConfig;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.helpers.RemoteConfigHelper;
import app.presenter.BrandingLoginPresenter;

public final class AppCallbackAdapter implements OnCompleteListener,
        AppConfig.SetupCallback {

    // Selects which target the task completion is forwarded to
    public final int kind;
    public final Object target;

    /**
     * kind must match the type of target, since each branch casts target and a mismatch throws
     * ClassCastException.
     */
    public AppCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 0: {
                AWApplication application = (AWApplication) target;
                if (!task.isSuccessful()) {
                    Log.e("AWApplication", "Fetching FCM registration token failed", task.getException());
                } else {
                    String token = (String) task.getResult();
                    Log.d("AWApplication", "FCM Token " + token);
                    application.preferences.edit().putString("firebase_token", token).apply();
                }
                break;
            }
            case 1:
                RemoteConfigHelper.fetchAndApply((RemoteConfigHelper) target);
                break;
            default:
                InitialSyncService.onTokenFetched((InitialSyncService) target, task);
                break;
        }
    }

    @Override
    public final void onSetupComplete(boolean success) {
        BrandingLoginPresenter.handleConfigResult((BrandingLoginPresenter) target, success);
    }
}
