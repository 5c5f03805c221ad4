package app.update.internal;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The answers of the update service. Each reply bundle carries "error.code" (0 on success) and,
 * for {@link #onRequestInfo}, the update state of the package. Both do nothing by default.
 */
public abstract class UpdateServiceCallback {

    public void onRequestInfo(Bundle bundle) throws RemoteException {
    }

    public void onCompleteUpdate(Bundle bundle) throws RemoteException {
    }
}
