package app.update.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * One call to the update service, run once the service is bound. A failure thrown by
 * {@link #execute()} fails the task source given at construction (when there is one).
 */
public abstract class RemoteTask implements Runnable {

    private final TaskCompletionSource source;

    protected RemoteTask(TaskCompletionSource source) {
        this.source = source;
    }

    /** The call itself; runs on the connection's thread. */
    protected abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            if (source != null) {
                source.trySetException(e);
            }
        }
    }
}
