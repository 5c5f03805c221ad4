/*
 * Serves as the base for service callbacks. Each reply, complete-update or request-info, first
 * unregisters the caller's task source from the service connection, then logs the event name
 * through the given logger. Subclasses override these methods, call super first and then settle
 * the task from the reply bundle. The base itself never completes the task.
 */
package app.update;

import android.os.Bundle;
import android.os.RemoteException;

import app.update.internal.Logger;
import app.update.internal.UpdateServiceCallback;

import com.google.android.gms.tasks.TaskCompletionSource;

class InstallCallbackBase extends UpdateServiceCallback {
    final AppUpdateService appUpdateService;
    final Logger callback;
    final TaskCompletionSource taskSource;

    InstallCallbackBase(AppUpdateService appUpdateService, Logger callback, TaskCompletionSource taskSource) {
        this.appUpdateService = appUpdateService;
        this.callback = callback;
        this.taskSource = taskSource;
    }

    @Override
    public void onCompleteUpdate(Bundle bundle) throws RemoteException {
        AppUpdateService service = this.appUpdateService;
        TaskCompletionSource taskSource = this.taskSource;

       // Unregistering comes before any subclass handling, so it has already happened even if
       // reading the bundle later throws.
       service.connection.unregisterTask(taskSource);
       callback.info("onCompleteUpdate", new Object[0]);
    }

     @Override
    public void onRequestInfo(Bundle bundle) throws RemoteException {
        AppUpdateService service = this.appUpdateService;
        TaskCompletionSource taskSource = this.taskSource;

       service.connection.unregisterTask(taskSource);
       callback.info("onRequestInfo", new Object[0]);
    }
}
