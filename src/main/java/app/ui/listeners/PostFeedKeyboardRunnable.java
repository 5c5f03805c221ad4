/*
 * Run later, this shows the soft keyboard for PostFeedActivity unless the intent that started the
 * screen asked for the attachments panel.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.dalsanix.anywhereworks.activity.PostFeedActivity;

public final  class PostFeedKeyboardRunnable implements Runnable {
    public final PostFeedActivity activity;
    public final Intent intent;

    public PostFeedKeyboardRunnable(PostFeedActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }
@Override
public final void run() {
    int INITIAL_STATE = PostFeedActivity.INITIAL_STATE;
    Context obj = activity;
    // getClass() throws NullPointerException here if activity is null, before any service lookup.
    // The extra defaults to false when it is absent, and toggleSoftInput hides the keyboard if it
    // is already showing.
    obj.getClass();
    // show the keyboard unless the attachments panel was requested
    if (!intent.getBooleanExtra("show_attachments", false)) {
        ((InputMethodManager) obj.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(1, 0);
    }
}
}
