/*
 * Carries the Context given at construction for the builder to pass into the component.
 */
package app.update;

import android.content.Context;

final class ContextHolder {
  private final Context context;

 ContextHolder(Context context) {
    this.context = context;
  }

  final Context getContext() {
    return this.context;
  }
}
