/*
 * Builds a new AppUpdateManagerImpl on every get call. The service and listener registry come from
 * their providers and the context comes from a ContextModule. get casts the context provider back
 * to ContextModule to call context(), so the constructor's ContextModule type is what keeps that
 * cast valid.
 */
package app.update;

import android.content.Context;

import app.update.internal.Provider;

public final class AppUpdateManagerProvider implements Provider {

  private final Provider appUpdateServiceProvider;
  private final Provider listenerRegistryProvider;
  private final Provider contextProvider;

  public AppUpdateManagerProvider(Provider appUpdateServiceProvider, Provider listenerRegistryProvider, ContextModule contextModule) {
    this.appUpdateServiceProvider = appUpdateServiceProvider;
    this.listenerRegistryProvider = listenerRegistryProvider;
    this.contextProvider = contextModule;
  }

  @Override
  public final Object get() {
    // The delegate providers are asked again on each call; whether they return shared instances
    // depends on them.
    Object service = appUpdateServiceProvider.get();
    Object registry = listenerRegistryProvider.get();
    Context context = ((ContextModule) this.contextProvider).context();

    return new AppUpdateManagerImpl(
        (AppUpdateService) service,
        (ListenerRegistry) registry,
        context
    );
  }
}
