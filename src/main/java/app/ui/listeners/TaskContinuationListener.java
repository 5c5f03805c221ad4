/*
 * A two-field carrier that serves five methods for different libraries, each casting owner and
 * file to the types it needs. a passes them to io.sentry.n0_2.e with a hints object. b and c pass
 * a hub and a scope onward, execute calls X1.m_2.b, and then hands a Firebase Remote Config task
 * to its handler. An instance works only for the methods whose casts its owner and file satisfy.
 */
package app.ui.listeners;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.Date;

public final  class TaskContinuationListener implements Z1.a_2.a_3,
        io.sentry.t0_2, Continuation, io.sentry.s0_2.b_2 {
    public final Object owner;
    public final Object file;

    public TaskContinuationListener(Object owner, Object file) {
        this.owner = owner;
        this.file = file;
    }

    public void a(final Object obj) {
        io.sentry.n0_2.e((io.sentry.n0_2) owner, (File) file, (io.sentry.hints.g_2) obj);
    }
@Override
public void b(final io.sentry.H_2 hub) {
    final io.sentry.android.core.internal.gestures.c_2 listener = (io.sentry.android.core.internal.gestures.c_2) owner;
    io.sentry.s0_2 scope = (io.sentry.s0_2) this.file;
    io.sentry.android.core.internal.gestures.c_2.b(hub, scope, listener);
}
@Override
public void c(final io.sentry.s0_2 scope) {
    io.sentry.android.core.f_2 target = (io.sentry.android.core.f_2) owner;
    io.sentry.H_2 hub = (io.sentry.H_2) file;
    // getClass() throws NullPointerException if owner is null, before the scope is touched.
    target.getClass();
    scope.u(new X1.k_2(hub, scope));
}
@Override
public Object execute() {
    return X1.m_2.b((X1.m_2) owner, (R1.s_2) file);
}
@Override
public Object then(final Task task) {
    com.google.firebase.remoteconfig.internal.g_2.c((com.google.firebase.remoteconfig.internal.g_2) owner, (Date) file,
            task);
    // Returns the input task itself, so a continuation built on this yields that task as its
    // result.
    return task;
}
}
