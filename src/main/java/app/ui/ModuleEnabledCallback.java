/*
 * Branding admin check callback that receives the result and takes no action.
 */
package app.ui;

import app.helpers.BrandingAdminChecker;

public final class ModuleEnabledCallback implements BrandingAdminChecker.BrandingAdminCallback {
    @Override
    public void onResult(boolean isAdmin) {
    }
}
