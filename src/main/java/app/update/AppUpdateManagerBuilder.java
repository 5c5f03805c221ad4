/*
 * Builds the update manager component from a ContextHolder that must be set first; build throws
 * IllegalStateException naming the ContextHolder class if it was not.
 */
package app.update;

public final class AppUpdateManagerBuilder {
  private ContextHolder contextHolder;

  AppUpdateManagerBuilder() {}

  public final void setContextHolder(ContextHolder builderParam) {
    this.contextHolder = builderParam;
  }

  public final AppUpdateManagerComponent build() {
    if (contextHolder == null) {
      throw new IllegalStateException(String.valueOf(ContextHolder.class.getCanonicalName()).concat(" must be set"));
    }
    return new AppUpdateManagerComponentImpl(contextHolder);
  }
}
