package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;

/**
 * Click listener for the "DELETE" button in the Delete Message dialog.
 * <p>
 * This listener performs the following actions in order:
 * 1. Logs the click event and dismisses the dialog.
 * 2. Verifies if the device has an active internet connection.
 * 3. Checks if the current user is a member of the team.
 * 4. If all checks pass, executes the {@link ChatActivity.DeleteMessageTask} in the background.
 *
 */
final class DeleteMessageClickListener implements DialogInterface.OnClickListener {

    // Reference to the enclosing listener, which gives access to the ChatActivity
    // (via its 'activity' field).
    final MessageActionListener listener;

    // The message selected by the user for deletion.
    final ChatMessageJDO message;

    /**
     * Stores the message so that DELETE acts on exactly the item this dialog was opened for.
     */
    DeleteMessageClickListener(MessageActionListener listener, ChatMessageJDO message) {
        this.listener = listener;
        this.message = message;
    }

    /**
     * The network check comes before the team check, so a non-member who is offline sees the
     * connection toast, not the team toast.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled before any check, so it closes on every outcome, including both
        // refusal toasts.
        Log.d("ChatActivity", " delete option clicke ");

        // Dismiss the confirmation dialog immediately
        dialog.cancel();

        // Access the ChatActivity instance via the MessageActionListener reference.
        ChatActivity chatActivity = this.listener.activity;

        // Check 1: Network Availability
        // Delete requires a network call, so we must ensure connectivity.
        if (chatActivity.networkHelper.isNetworkAvailable(chatActivity.contextOf(chatActivity))) {

            // Check 2: Team Membership
            if (chatActivity.canScroll) {

                // Perform the actual deletion asynchronously.
                chatActivity.new DeleteMessageTask(this.message)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            } else {
                // User is not a member of the team.
                chatActivity.dialogHelper.showToast(
                        chatActivity.contextOf(chatActivity),
                        "You are not part of this team");
            }
        } else {
            // Show error if no internet
            chatActivity.dialogHelper.showToast(
                    chatActivity.contextOf(chatActivity),
                    "There is no internet connection");
        }
    }
}
