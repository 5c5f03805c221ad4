package util.dispatch;

import androidx.recyclerview.widget.DiffUtil;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

/**
 * Applies a calculated DiffUtil result to the inbox list's adapter; posted to the UI thread by
 * MessagesFragmentView. Kind 2 is the only kind the app posts.
 */
public final class DispatchTask implements Runnable {
    private final int kind;
    private final DiffUtil.DiffResult diffResult;
    private final MessagesFragmentView view;

    public DispatchTask(int kind, DiffUtil.DiffResult diffResult, MessagesFragmentView view) {
        this.kind = kind;
        this.diffResult = diffResult;
        this.view = view;
    }

    /**
     * The result must have been calculated against the adapter's current list.
     */
    @Override
    public void run() {
        if (kind == 2) {
            diffResult.dispatchUpdatesTo(view.getMessagesRecyclerAdapter());
        }
    }
}
