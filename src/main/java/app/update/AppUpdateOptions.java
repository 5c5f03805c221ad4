/*
 * Exposes the update type and allowed flag that getIntent reads.
 */
package app.update;

public abstract class AppUpdateOptions {
   public abstract boolean isUpdateAllowed();
   public abstract int getUpdateType();

   public abstract static class Builder {}
}
