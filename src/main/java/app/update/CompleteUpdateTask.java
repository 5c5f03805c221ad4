/*
 * Runs a complete-update request on the remote update service when the RemoteTask base calls
 * execute. It takes the binder from the service connection and passes it the service's package
 * name, the completion extras and a CompleteUpdateCallback. The first source goes to the base
 * class, while the second is the one settled by the callback or the RemoteException handler.
 */
package app.update;

import android.os.RemoteException;

import app.update.internal.RemoteTask;
import app.update.internal.UpdateServiceBinder;

import com.google.android.gms.tasks.TaskCompletionSource;

final class CompleteUpdateTask extends RemoteTask {
    final AppUpdateService appUpdateService;
    final TaskCompletionSource taskSource;
    final String packageName;

    CompleteUpdateTask(TaskCompletionSource parentSource, TaskCompletionSource source, AppUpdateService service2, String str) {
        super(parentSource);
        this.appUpdateService = service2;
        this.taskSource = source;
        this.packageName = str;
    }

    @Override
    protected final void execute() {
        AppUpdateService service = this.appUpdateService;
        TaskCompletionSource taskSource = this.taskSource;

        try {
            UpdateServiceBinder binder = (UpdateServiceBinder) service.connection.getService();
            binder.completeUpdate(AppUpdateService.packageNameOf(service),
                    AppUpdateService.completeUpdateExtras(),
                    new CompleteUpdateCallback(service, taskSource));
        } catch (RemoteException remoteException) {
            AppUpdateService.logger().error(remoteException, "completeUpdate(%s)", this.packageName);
            // Setting the wrapped RemoteException on the task makes the caller see a failure
            // instead of waiting; the stored packageName appears only in this log line.
            RuntimeException runtimeException = new RuntimeException(remoteException);
            taskSource.trySetException(runtimeException);
        }
    }
}
