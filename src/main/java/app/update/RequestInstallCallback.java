/*
 * Handles the service's reply to an update-info request once the base has unregistered the task
 * and logged. An error.code of 0 turns the bundle into an AppUpdateInfo and sets it as the task
 * result. Any other code fails the task with an InstallException carrying that code.
 */
package app.update;

import android.os.Bundle;
import android.os.RemoteException;

import app.update.internal.Logger;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.install.InstallException;

final class RequestInstallCallback extends InstallCallbackBase {

    /**
     * Holds the same service passed to the base class; this is the one handed to toAppUpdateInfo.
     */
    final AppUpdateService appUpdateService2;

    RequestInstallCallback(AppUpdateService appUpdateService, TaskCompletionSource source, String str) {
        super(appUpdateService, new Logger("OnRequestInstallCallback"), source);
        this.appUpdateService2 = appUpdateService;
    }

    @Override
    public final void onRequestInfo(Bundle bundle) throws RemoteException {
        super.onRequestInfo(bundle);

        // A bundle with no error.code reads as -2 and so fails the task.
        int i = bundle.getInt("error.code", -2);
        TaskCompletionSource taskSource = this.taskSource;

        if (i != 0) {
            int errorCode = bundle.getInt("error.code", -2);
            InstallException installException = new InstallException(errorCode);
            taskSource.trySetException(installException);
        } else {
            AppUpdateService service = this.appUpdateService2;

            taskSource.trySetResult(AppUpdateService.toAppUpdateInfo(service, bundle));
        }
    }
}
