/*
 * Checks asynchronously whether a user is a branding admin for a company. A background task asks
 * BrandingDatabase, and on the main thread a negative answer falls back to a flag in the app's
 * private preferences before the optional callback receives the result.
 */
package app.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsanix.anywhereworks.database.BrandingDatabase;

public final class BrandingAdminChecker {

    public interface BrandingAdminCallback {
        void onResult(boolean isBrandingAdmin);
    }

    public static void checkIsBrandingAdmin(final Context context, final String userId, final String companyId, final BrandingAdminCallback callback){
        new AsyncTask() {

            @Override
            protected final Object doInBackground(final Object[] values) {
                return new BrandingDatabase(context).isBrandingAdmin(userId, companyId);
            }


            @Override
            protected final void onPostExecute(final Object pBool) {
                super.onPostExecute(pBool);
                // A true answer from the database wins. Otherwise the stored "is_branding_admin"
                // flag decides, and it defaults to false when it has never been written.
                final boolean lIsAdmin = (boolean) pBool ?
                        true : context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE).getBoolean("is_branding_admin", false);
                // With a null callback the lookup still runs, but its result is dropped.
                if(null != callback)
                    callback.onResult(lIsAdmin);
            }
        }.execute();
    }
}
