/*
 * Receives the service's reply to a complete-update call and settles the caller's task. The
 * superclass runs first, unregistering the task and logging; then error code 0 completes the task
 * with null, and any other code fails it with an InstallException.
 */
package app.update;

import android.os.Bundle;
import android.os.RemoteException;

import app.update.internal.Logger;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.install.InstallException;

final class CompleteUpdateCallback extends InstallCallbackBase {
    CompleteUpdateCallback(AppUpdateService service, TaskCompletionSource taskSource) {
        super(service, new Logger("OnCompleteUpdateCallback"), taskSource);
    }

    @Override
    public final void onCompleteUpdate(Bundle bundle) throws RemoteException {
        super.onCompleteUpdate(bundle);

        // A reply without an error.code entry reads as -2, so it fails the task instead of
        // succeeding.
        int errorCode = bundle.getInt("error.code", -2);
        TaskCompletionSource taskSource = this.taskSource;
        
        if (errorCode != 0) {
            int errorCode2 = bundle.getInt("error.code", -2);
            InstallException installException = new InstallException(errorCode2);
            // trySetException and trySetResult leave a task that is already completed as it was
            // instead of throwing.
            taskSource.trySetException(installException);
        } else {
            taskSource.trySetResult(null);
        }
    }
}
