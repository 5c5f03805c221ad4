/*
 * One adapter for three Play Services task callback roles, each of which casts the single target
 * to a different type. onComplete expects an InAppReviewHelper, then expects a
 * TaskCompletionSource and onSuccess expects a RemoteConfigManager. A target of the wrong type for
 * the callback it is registered as throws ClassCastException.
 */
package app.helpers;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.perf.config.RemoteConfigManager;

import java.util.Objects;

public final class TaskCallbackAdapter implements OnCompleteListener, Continuation, OnSuccessListener {
    public final Object target;

    public TaskCallbackAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onComplete(Task task) {
        InAppReviewHelper.launchReviewFlow2((InAppReviewHelper) this.target, task);
    }

    @Override
    public final Object then(Task task) {
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.target;
        // Copies the task's outcome into the completion source. The trySet calls do nothing if the
        // source is already complete, so the first outcome wins.
        if (task.isSuccessful()) {
            taskCompletionSource.trySetResult(task.getResult());
            return null;
        }
        Exception exception = task.getException();
        // A failed task is expected to carry an exception; a null one throws here instead of being
        // passed on.
        Objects.requireNonNull(exception);
        taskCompletionSource.trySetException(exception);
        return null;
    }

    @Override
    public final void onSuccess(Object obj) {
        RemoteConfigManager.a((RemoteConfigManager) this.target, (Boolean) obj);
    }
}
