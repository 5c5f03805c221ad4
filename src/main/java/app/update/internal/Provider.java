package app.update.internal;

/**
 * Supplies one object of the update manager's graph (the service, the listener registry, the
 * context, the manager itself) when asked.
 */
public interface Provider {

    Object get();
}
