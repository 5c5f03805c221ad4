/*
 * Delivers observed values to one of two screens by mode. Mode 0 passes the value as a raw List to
 * ChooseAssetAccountActivity.updateAccounts. Any other mode passes it as a Long to
 * HelpAccountDeletionFragment.updateCollabCount. The posted value type must match the mode, or the
 * cast throws.
 */
package app.ui.listeners;

import androidx.lifecycle.Observer;

import com.dalsanix.anywhereworks.activity.ChooseAssetAccountActivity;

import app.ui.HelpAccountDeletionFragment;

import java.util.List;

public final  class SwitchObserver implements Observer {
    public final int mode;
    public final Object target;

    public SwitchObserver(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
@Override
public final void onChanged(final Object obj) {
    switch (mode) {
        case 0: {
            ChooseAssetAccountActivity.updateAccounts((ChooseAssetAccountActivity) target, (List) obj);
            break;
        } default: {
            HelpAccountDeletionFragment.updateCollabCount((HelpAccountDeletionFragment) target, (Long) obj);
        }
    }
}
}
