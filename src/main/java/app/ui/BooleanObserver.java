/*
 * Routes LiveData Boolean updates to one of three account-deletion screens, chosen by the type
 * code given at construction. The stored fragment is cast to the class that code expects, so a
 * mismatched fragment and code fail with ClassCastException when a value arrives.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

public final class BooleanObserver implements Observer {
    public final int type;
    public final Fragment fragment;

    public BooleanObserver(Fragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        Fragment fragment = this.fragment;
        switch (i) {
            case 0:
                AccountDeleteFragment.onDeletionConfirmed((AccountDeleteFragment) fragment, (Boolean) obj);
                return;
            case 1:
                HelpAccountDeletionFragment.onCollabsFlagChanged((HelpAccountDeletionFragment) fragment, (Boolean) obj);
                return;
            // Any type other than 0 or 1 lands here.
            default:
                ((DeleteAccountOtpFragment) fragment).onOtpVerificationResult((Boolean) obj);
                return;
        }
    }
}
