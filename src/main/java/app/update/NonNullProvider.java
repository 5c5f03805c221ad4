package app.update;

import app.update.internal.Provider;

/**
 * Wraps a provider of {@link AppUpdateManagerImpl} and throws a {@link NullPointerException} when
 * it returns null.
 */
public final class NonNullProvider implements Provider {
  private final Provider delegate;

  public NonNullProvider(Provider delegate) {
    this.delegate = delegate;
  }

  @Override
  public final Object get() {
    // Any other type fails this cast. A null passes the cast and is rejected below, so callers
    // never receive null.
    AppUpdateManagerImpl instance = (AppUpdateManagerImpl) delegate.get();
    if (instance == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return instance;
  }
}
