/*
 * Implements the update manager. Update-info requests and update completion go to AppUpdateService
 * with the context's package name, and listeners are kept in a ListenerRegistry.
 * startUpdateFlowForResult builds options for the requested type and resolves the intent from
 * AppUpdateInfo. It marks the info as started before firing the IntentSender, so one info object
 * can start at most one flow through this method.
 */
package app.update;

import app.ui.listeners.NavigationInstallListener;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

/** Default implementation of {@link AppUpdateManager} */
 final class AppUpdateManagerImpl implements AppUpdateManager {
  private final AppUpdateService appUpdateService;
  private final ListenerRegistry listenerRegistry;
  private final Context context;

  AppUpdateManagerImpl(
      AppUpdateService appUpdateService, ListenerRegistry listenerRegistry, Context context) {
    new Handler(Looper.getMainLooper());
    this.appUpdateService = appUpdateService;
    this.listenerRegistry = listenerRegistry;
    this.context = context;
  }

  @Override
  public synchronized void registerListener(NavigationInstallListener listener) {
    // Register and unregister both synchronize on this manager, so calls on one instance run one
    // at a time.
    this.listenerRegistry.register( listener);
  }

  @Override
  public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int updateType, Activity activity) throws IntentSender.SendIntentException {
    AppUpdateOptionsBuilder appUpdateOptions = new AppUpdateOptionsBuilder() ;
    appUpdateOptions.setUpdateType(updateType);

    appUpdateOptions.applyDefaults();
    AppUpdateOptions options = appUpdateOptions.build();

    // A null activity returns false before the info object is inspected or marked.
    if(activity == null){
      return false;
    }

    // All three must hold: the info is present, it has an intent for these options, and no earlier
    // launch used the same info object.
    boolean shouldStartUpdate = appUpdateInfo != null && appUpdateInfo.getIntent(options) != null && !appUpdateInfo.isInAppUpdateStarted();


    if (shouldStartUpdate) {
      // The flag is set before sending, so it stays set even when startIntentSenderForResult
      // throws SendIntentException.
      appUpdateInfo.setInAppUpdateStarted();

      // The result is delivered to the activity with request code 1022
      activity.startIntentSenderForResult(
              appUpdateInfo.getIntent(options).getIntentSender(),
              1022,
              null,
              0,
              0,
              0,
              null
      );
    }
    return shouldStartUpdate;
  }



  @Override
  public Task<Void> completeUpdate() {
    // Both Task-returning calls pass the stored context's package name and return the service's
    // Task unchanged.
    String packageName = this.context.getPackageName();
    return this.appUpdateService.completeUpdate(packageName);
  }

  @Override
  public Task<AppUpdateInfo> requestAppUpdateInfo() {
    String packageName = this.context.getPackageName();
    return this.appUpdateService.requestUpdateInfo(packageName);
  }

  @Override
  public synchronized void unregisterListener(NavigationInstallListener listener) {
    this.listenerRegistry.unregister(listener);
  }
}
