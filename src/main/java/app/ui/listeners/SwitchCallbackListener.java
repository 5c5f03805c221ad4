package app.ui.listeners;

import android.os.Bundle;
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
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;

import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.Sentry;
import io.sentry.SentryOptions;

import java.io.File;

/**
 * Serves many callback interfaces. switchingField matters only in onItemClick and onItemAction.
 * Every other method casts mainObject directly to its own expected type, so an instance works only
 * for the interface it was built for.
 */
public final  class SwitchCallbackListener implements ItemClickListener, Predicate, SelectedFilesAdapter.ItemActionListener,
        OnSuccessListener, Sentry.OptionsConfiguration, Z1.a_2.a_3, f2.f_2.a_2, i4.a_2, Continuation {
    public final int switchingField;
    public final Object mainObject;

    public SwitchCallbackListener(Object mainObject, int switchingField) {
        this.switchingField = switchingField;
        this.mainObject = mainObject;
    }
@Override
public void a(final f2.f_2 item) {
    G2.c_2.k((G2.c_2) mainObject, (G2.i_2) item);
}
@Override
public void configure(final SentryOptions options) {
    AWApplication.configureSentry((AWApplication) mainObject, (SentryAndroidOptions) options);
}
@Override
public void onItemClick(final int n, final View view) {
    final Object mainObject = this.mainObject;
    // Value 0 targets CommonCollabActivity and any other value ShareChatMessageSheet.
    switch (switchingField) {
        case 0: {
            CommonCollabActivity.onItemClicked((CommonCollabActivity) mainObject, n);
            break;
        } default: {
            ShareChatMessageSheet.toggleSelection((ShareChatMessageSheet) mainObject, n);
            break;
        }
    }
}
@Override
public void onItemAction(final int n, final AppCompatImageView appCompatImageView) {
    final Object mainObject = this.mainObject;
    // Here 1 targets AddNotesActivity and any other value, including 0, targets ChatActivity. The
    // numbering differs from onItemClick.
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
public void e(final Bundle bundle) {
    g4.b_2.b((g4.b_2) mainObject, bundle);
}
@Override
public Object execute() {
    X1.o.a((X1.o) this.mainObject);
    // Always returns null.
    return null;
}
@Override
public void onSuccess(final Object o) {
    NavigationActivity.onUpdateInfoReceived((NavigationActivity) mainObject, (AppUpdateInfo) o);
}
@Override
public boolean test(final Object o) {
    // Delegates to a java.util.function.Predicate held in mainObject, and o must be a
    // ClipData.Item.
    return ((java.util.function.Predicate) mainObject).test((android.content.ClipData.Item) o);
}
@Override
public Object then(final Task task) {
    final k4.I_2 coordinator = (k4.I_2) mainObject;
    // getClass() only forces a null check on coordinator.
    coordinator.getClass();
    boolean b;
    // Returns true only when the task succeeded, and only then is the report file deleted. A
    // failed delete is logged as a warning but still returns true.
    if (task.isSuccessful()) {
        final k4.z_2 result = (k4.z_2) task.getResult();
        final h4.e_2 logger = h4.e_2.d();
        final StringBuilder sb = new StringBuilder();
        sb.append("Crashlytics report successfully enqueued to DataTransport: ");
        sb.append(result.d());
        logger.b(sb.toString(), null);
        final File c = result.c();
        if (c.delete()) {
            final h4.e_2 logger2 = h4.e_2.d();
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("Deleted report file: ");
            sb2.append(c.getPath());
            logger2.b(sb2.toString(), null);
        }
        else {
            final h4.e_2 logger3 = h4.e_2.d();
            final StringBuilder sb3 = new StringBuilder();
            sb3.append("Crashlytics could not delete report file: ");
            sb3.append(c.getPath());
            logger3.g(sb3.toString(), null);
        }
        b = true;
    }
    else {
        h4.e_2.d().g("Crashlytics report could not be enqueued to DataTransport", task.getException());
        b = false;
    }
    return b;
}
}
