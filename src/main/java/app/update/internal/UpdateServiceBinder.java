package app.update.internal;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The bound in-app update service: asks for the update state of a package and completes a
 * downloaded flexible update. Each answer comes back through the given callback.
 */
public interface UpdateServiceBinder {

    void requestUpdateInfo(String packageName, Bundle extras, UpdateServiceCallback callback) throws RemoteException;

    void completeUpdate(String packageName, Bundle extras, UpdateServiceCallback callback) throws RemoteException;
}
