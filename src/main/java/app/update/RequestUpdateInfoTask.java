/*
 * Sends an update-info request to the remote service when the RemoteTask base calls execute,
 * following the same steps as CompleteUpdateTask. The request carries the service's package name
 * and extras built from the service and the requested package name. RequestInstallCallback then
 * settles the second task source with an AppUpdateInfo or an InstallException.
 */
package app.update;

import android.os.RemoteException;

import app.update.internal.RemoteTask;
import app.update.internal.UpdateServiceBinder;

import com.google.android.gms.tasks.TaskCompletionSource;

final class RequestUpdateInfoTask extends RemoteTask {
    final String packageName;
    final TaskCompletionSource taskSource;
    final AppUpdateService appUpdateService;

    RequestUpdateInfoTask(TaskCompletionSource taskSource, TaskCompletionSource taskSource2, AppUpdateService service2, String str) {
        super(taskSource);
        this.appUpdateService = service2;
        this.packageName = str;
        this.taskSource = taskSource2;
    }

    @Override
    protected final void execute() {
        TaskCompletionSource taskSource = this.taskSource;
        String packageName = this.packageName;
        AppUpdateService service = this.appUpdateService;

        try {
            UpdateServiceBinder binder = (UpdateServiceBinder) service.connection.getService();
            binder.requestUpdateInfo(AppUpdateService.packageNameOf(service),
                    AppUpdateService.requestInfoExtras(service, packageName),
                    new RequestInstallCallback(service, taskSource, packageName));
        } catch (RemoteException remoteException) {
            // On RemoteException the package name is logged and the task fails with a wrapping
            // RuntimeException, so callers are not left waiting.
            AppUpdateService.logger().error(remoteException, "requestUpdateInfo(%s)", new Object[]{packageName});
            RuntimeException runtimeException = new RuntimeException(remoteException);
            taskSource.trySetException(runtimeException);
        }
    }
}
