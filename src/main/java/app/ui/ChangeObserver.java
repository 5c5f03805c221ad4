/*
 * Routes each observed change to one of two fragments by the op code given at construction: op 0
 * treats the value as a Long chat count for HelpAccountDeletionFragment, and any other op treats
 * it as a List for MessagesFragmentView.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

import java.util.List;

public final class ChangeObserver implements Observer {
    public final int op;

    public final Fragment ref;

    public ChangeObserver(final Fragment target, final int code) {
        this.op = code;
        this.ref = target;
    }

    @Override
    public void onChanged(final Object o) {
        switch (this.op) {
            // ref must be the fragment type that matches op, and o must match its cast, or a
            // ClassCastException is thrown.
            case 0:
                HelpAccountDeletionFragment.updateChatCount((HelpAccountDeletionFragment) this.ref, (Long) o);
                break;
            default:
                MessagesFragmentView.onAssetsChanged((MessagesFragmentView) this.ref, (List) o);
        }
    }
}
