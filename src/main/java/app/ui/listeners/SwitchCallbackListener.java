/*
 * One class stands in for several callback interfaces, each routed to its owner by casting
 * mainObject. configure goes to the Sentry setup in AWApplication, onSuccess goes to
 * NavigationActivity's app-update handler, and test delegates to a java.util.function.Predicate.
 * switchingField picks among owners only in onItemClick and onItemAction. The owner type must
 * match the interface the instance is registered as, or the cast throws ClassCastException.
 */
package app.ui.listeners;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Predicate;

import app.adapter.SelectedFilesAdapter;
import app.listeners.ItemClickListener;
import app.reminder.sheet.ShareChatMessageSheet;

import com.dalsanix.anywhereworks.activity.AddNotesActivity;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.CommonCollabActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.Sentry;
import io.sentry.SentryOptions;


public final  class SwitchCallbackListener implements ItemClickListener, Predicate, SelectedFilesAdapter.ItemActionListener,
        OnSuccessListener, Sentry.OptionsConfiguration {
    /**
     * In onItemClick, 0 selects CommonCollabActivity and any other value selects
     * ShareChatMessageSheet. In onItemAction, 1 selects AddNotesActivity and any other value
     * selects ChatActivity. So one value never maps to a non-default branch in both methods.
     */
    public final int switchingField;
    public final Object mainObject;

    public SwitchCallbackListener(Object mainObject, int switchingField) {
        this.switchingField = switchingField;
        this.mainObject = mainObject;
    }
@Override
public void configure(final SentryOptions options) {
    AWApplication.configureSentry((AWApplication) mainObject, (SentryAndroidOptions) options);
}
@Override
public void onItemClick(final int n, final View view) {
    final Object mainObject = this.mainObject;
    // For example, switchingField 2 with a ShareChatMessageSheet owner toggles row n here. An
    // owner used by both item methods would need to pass two different casts.
    switch (switchingField) {
        case 0: {
            CommonCollabActivity.onItemClicked((CommonCollabActivity) mainObject, n);
            break;
        } default: {
            ((ShareChatMessageSheet) mainObject).toggleSelection(n);
            break;
        }
    }
}
@Override
public void onItemAction(final int n, final AppCompatImageView appCompatImageView) {
    final Object mainObject = this.mainObject;
    switch (switchingField) {
        case 1: {
            AddNotesActivity.onItemAction((AddNotesActivity) mainObject, n);
            break;
        } default: {
            ChatActivity.onItemAction((ChatActivity) mainObject, n);
            break;
        }
    }
}
@Override
public void onSuccess(final Object o) {
    NavigationActivity.onAppUpdateInfoReceived((NavigationActivity) mainObject, (AppUpdateInfo) o);
}
@Override
public boolean test(final Object o) {
    // Each element is cast to ClipData.Item before the delegate tests it, so only such items may
    // be passed in.
    return ((java.util.function.Predicate) mainObject).test((android.content.ClipData.Item) o);
}
}
