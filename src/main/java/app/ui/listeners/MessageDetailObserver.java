/*
 * Lifecycle Observer shared by two screens: code 0 passes a ReminderJDO to
 * MessageDetailActivityNew.onReminderChanged, any other code passes a List to
 * ReviewDeleteFragment.showReasons.
 */
package app.ui.listeners;

import androidx.lifecycle.Observer;

import app.ui.ReviewDeleteFragment;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.object.ReminderJDO;

import java.util.List;

public final class MessageDetailObserver implements Observer{
    public final int action;
    /**
     * Holds either owner; it is cast per code, so an owner that does not match the code throws
     * ClassCastException.
     */
    public final Object activity;

    public MessageDetailObserver(Object obj, int i) {
        this.action = i;
        this.activity = obj;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.action;
        Object obj2 = this.activity;
        switch (i) {
            case 0:
                // The observed value is cast too, so the observed data must carry the type this
                // branch expects.
                MessageDetailActivityNew.onReminderChanged((MessageDetailActivityNew) obj2, (ReminderJDO) obj);
                return;
            default:
                ReviewDeleteFragment.showReasons((ReviewDeleteFragment) obj2, (List) obj);
                return;
        }
    }
}
