/*
 * Touch listener whose result depends only on the action index: 0 returns false, so the touch goes
 * on to the view's normal handling; any other value returns true and consumes it.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesTouchListener implements View.OnTouchListener {
    public final int action;

    public MessagesTouchListener(int i) {
        this.action = i;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.action) {
            case 0:
                int i = MessagesFragmentView.FILTER_MENU_HEIGHT_DP;
                return false;
            default:
                return true;
        }
    }
}
