/*
 * Collects a future time and an optional note in a dialog, sends them to the reminder API on a
 * background thread, and handles the server's answer back on the main thread. onCreateView seeds
 * the chosen time and note from an existing reminder and wires the picker and buttons. The two
 * static picker hooks keep pickedDate and the label in step. save checks the input, builds a JSON
 * payload, and posts it with submitQuery for a new reminder or updateReminder for an existing one.
 * A successful chat reminder is then handed to ReminderPresenterImpl; any other success goes to
 * the callbacks and closes the dialog. Each constructor sets one of message and interaction and
 * nulls the other, and the later branches rely on that.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.ReminderJDO;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.api.AwApiClient;
import app.helpers.DialogHelper;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.presenter.ReminderPresenterImpl;
import contracts.ReminderView;

/**
 * Sets a reminder, or moves an existing one, on a chat message or on an answering-service
 * interaction: a time and an optional note. The result goes to the ResponseCallback (chat) or the
 * ReminderListener (interaction) as the server's answer.
 */
public class ReminderFragment extends DialogFragment implements ReminderView {

    /** Told when a reminder on a chat message was set. */
    public interface ResponseCallback {
        /**
         * Gets the raw response body of the successful request, or whatever ReminderPresenterImpl
         * later passes through onReminderResponse.
         */
        void onResponse(String response);
    }

    /** Told about a reminder on an interaction. */
    public interface ReminderListener {
        /**
         * Gets the raw response body once a reminder on an interaction was created or moved, just
         * before the dialog closes.
         */
        void onResponse(String response);

        /**
         * Called from onDismiss, so it runs however the dialog closes: cancel button, successful
         * save, or the system dismissing it.
         */
        void onDismissed();

        void refreshContact(Context context);
    }

    private final Context context;
    private final ChatMessageJDO message;
    private final Interaction interaction;
    private final ReminderJDO reminder;
    private final boolean emptyAllowed;
    private final EntityJDO entity;
    private final boolean isSms;
    private final ResponseCallback responseCallback;
    private final ReminderListener reminderListener;
    /**
     * Twelve-hour clock with an am/pm marker in the device locale; showSelectedDate upper-cases
     * that marker afterwards.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd 'at' hh:mm a", Locale.getDefault());
    /**
     * Starts 3,600,000 ms (one hour) after construction, so an untouched picker passes save's
     * future-time check unless the dialog stays open that long.
     */
    private Date pickedDate = new Date(System.currentTimeMillis() + 60 * 60 * 1000L);
    private TextView selectedDateText;
    /**
     * Only the dialog opened by showProgress(true); save's own progress dialog is a local and is
     * closed separately.
     */
    private android.app.Dialog presenterProgress;

    /**
     * On a chat message. emptyAllowed lets the note stay empty; isSms marks an SMS conversation.
     */
    public ReminderFragment(Context context, ChatMessageJDO message, @Nullable ReminderJDO reminder, boolean emptyAllowed,
                            EntityJDO entity, boolean isSms, @Nullable ResponseCallback callback, boolean cancelable) {
        this.context = context;
        this.message = message;
        this.interaction = null;
        this.reminder = reminder;
        this.emptyAllowed = emptyAllowed;
        this.entity = entity;
        this.isSms = isSms;
        this.responseCallback = callback;
        this.reminderListener = null;
        // The interaction constructor never calls this, so those dialogs keep DialogFragment's
        // default and can be cancelled.
        setCancelable(cancelable);
    }

    /** On an interaction; with a reminder it is moved instead of created. */
    public ReminderFragment(Context context, Interaction interaction, @Nullable ReminderJDO reminder,
                            ReminderListener listener, EntityJDO entity) {
        this.context = context;
        this.message = null;
        this.interaction = interaction;
        this.reminder = reminder;
        // Interaction reminders always accept an empty note, which save then sends as "".
        this.emptyAllowed = true;
        this.entity = entity;
        this.isSms = false;
        this.responseCallback = null;
        this.reminderListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reminder_set, container, false);
        // An existing reminder's stored time replaces the one-hour default before the picker is
        // seeded, so editing opens on the current reminder time.
        if (reminder != null && reminder.getTime() != null) {
            pickedDate = new Date(reminder.getTime());
        }
        selectedDateText = view.findViewById(R.id.reminder_selected_date);
        ((TextView) view.findViewById(R.id.reminder_title)).setText(reminder != null ? "Edit reminder" : "Set reminder");
        EditText noteInput = view.findViewById(R.id.reminder_note);
        if (reminder != null && reminder.getNote() != null) {
            noteInput.setText(reminder.getNote());
        }
        SingleDateAndTimePicker picker = view.findViewById(R.id.reminder_picker);
        picker.setDefaultDate(pickedDate);
        // The picker reports each change to two listeners; the static hooks onPickerDateChanged
        // and onDatePicked are what update the label and the value save uses.
        picker.addOnDateChangedListener(new StartDatePickedListener(this));
        picker.addOnDateChangedListener(new EndDatePickedListener(this));
        // Fills the label at once; otherwise it stays empty until the user moves the picker.
        showSelectedDate(pickedDate);
        view.findViewById(R.id.reminder_cancel).setOnClickListener(v -> dismiss());
        // The note is trimmed, so a note of only spaces counts as empty in save.
        view.findViewById(R.id.reminder_set).setOnClickListener(v -> save(noteInput.getText().toString().trim()));
        return view;
    }

    private void showSelectedDate(Date date) {
        if (selectedDateText != null) {
            // The null check covers calls made before onCreateView has run. Example: "… at 09:30
            // pm" is shown as "… at 09:30 PM".
            selectedDateText.setText(format.format(date).replace("am", "AM").replace("pm", "PM"));
        }
    }

    /**
     * Chooses the server's context label. An interaction always gives INBOX. Otherwise an SMS chat
     * gives SMS, a CONTACT entity gives Direct, and everything else, including a null entity,
     * gives COLLAB.
     */
    private String contextType() {
        if (interaction != null) {
            return "INBOX";
        }
        if (isSms) {
            return "SMS";
        }
        return entity != null && entity.getType() == EntityJDO.EntityType.CONTACT ? "Direct" : "COLLAB";
    }

    private void save(String note) {
        // The note is checked before the time, so an empty required note is reported even when the
        // time is also in the past.
        if (!emptyAllowed && note.isEmpty()) {
            DialogHelper.showToast(context, "Add a note for the reminder");
            return;
        }
        // A time equal to now also counts as past. The check runs again on every tap, so waiting
        // too long with the dialog open makes the default time fail.
        if (pickedDate.getTime() <= System.currentTimeMillis()) {
            DialogHelper.showToast(context, "Pick a time in the future");
            return;
        }
        SharedPreferences prefs = new PreferenceHelper(context).getPreferences();
        // The token and preferences are read here on the main thread; the worker thread only uses
        // the captured values.
        String token = prefs.getString("fullAuth_accessToken", "");
        final JSONObject payload = new JSONObject();
        try {
            payload.put("time", pickedDate.getTime());
            payload.put("note", note);
            // An update sends only time and note. Context, target id, display name and account id
            // are sent only when a reminder is created.
            if (reminder == null) {
                payload.put("context", contextType());
                // Interactions send their interaction id; chat reminders send the message id,
                // which relies on message being set whenever interaction is null.
                payload.put("contextId", interaction != null ? interaction.getInteractionId() : message.getMessageID());
                String name = interaction != null ? interaction.getCustomerName()
                        : entity != null ? entity.getName() : "";
                // A null name is sent as "" so the key is always present.
                payload.put("contextName", name == null ? "" : name);
                payload.put("accountId", prefs.getString("account_id", ""));
            }
        } catch (Exception e) {
            SentryLogger.captureException(e);
            return;
        }
        // Shown before the thread starts and dismissed only in the main-thread callback, whatever
        // the outcome.
        final android.app.Dialog progress = DialogHelper.showMessageDialog(context, "Setting reminder");
        new Thread(() -> {
            String response = null;
            try {
                // A null reminder means create; otherwise the existing reminder's id picks the one
                // to move.
                HttpHelper helper = reminder == null
                        ? AwApiClient.submitQuery(payload.toString(), token)
                        : AwApiClient.updateReminder(reminder.getId(), payload.toString(), token);
                // Only HTTP 200 counts as success. Any other status, a null helper or an exception
                // leaves response null.
                if (helper != null && helper.getResponseStatusCode() == 200) {
                    response = helper.getResponseData();
                }
            } catch (Exception e) {
                SentryLogger.captureException(e);
            }
            final String result = response;
            // Dialogs, toasts and callbacks must run on the UI thread, so the outcome is posted to
            // the main looper.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                progress.dismiss();
                // On failure the reminder dialog stays open, so the user can change the input and
                // tap set again.
                if (result == null) {
                    DialogHelper.showToast(context, "Something went wrong");
                    return;
                }
                // On a chat message the presenter then schedules the reminder's event and marks the
                // message; it reports back through this fragment's ReminderView methods.
                String reminderId = reminder != null ? reminder.getId() : reminderIdOf(result);
                // Needs a chat message, an entity, a ChatActivity context and a non-empty id. In
                // that case the callbacks and dismissal are left to the presenter through
                // dismissDialog and onReminderResponse. Failing any condition falls through to the
                // plain path below.
                if (message != null && entity != null && context instanceof ChatActivity
                        && reminderId != null && !reminderId.isEmpty()) {
                    new ReminderPresenterImpl(context, this, entity, isSms)
                            .setReminder(message, payload, prefs.getString("id", ""), reminderId);
                    return;
                }
                // Both are checked, but each constructor leaves one of them null, so at most one
                // is told.
                if (responseCallback != null) {
                    responseCallback.onResponse(result);
                }
                if (reminderListener != null) {
                    reminderListener.onResponse(result);
                }
                // Allows state loss because this callback can arrive after the host activity has
                // saved its state.
                dismissAllowingStateLoss();
            });
        }).start();
    }

    /** The id of the reminder the server's answer to its creation names, or "". */
    private static String reminderIdOf(String response) {
        // Looks in data.reminder, then data, then the root. For example,
        // {"data":{"reminder":{"id":"r7"}}} gives "r7" and {"id":"r7"} gives "r7". Invalid JSON or
        // a missing id gives "".
        try {
            JSONObject root = new JSONObject(response);
            JSONObject data = root.optJSONObject("data") != null ? root.optJSONObject("data") : root;
            JSONObject json = data.optJSONObject("reminder") != null ? data.optJSONObject("reminder") : data;
            return json.optString("id", "");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void showProgress(@NonNull Context context, boolean show) {
        // Each true call opens a new dialog and keeps only the newest one; false closes that
        // newest one.
        if (show) {
            presenterProgress = DialogHelper.showMessageDialog(context, "Setting reminder");
        } else if (presenterProgress != null) {
            presenterProgress.dismiss();
        }
    }

    @Override
    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void showToast(@NonNull Context context, @NonNull String message) {
        DialogHelper.showToast(context, message);
    }

    @Override
    public void onReminderResponse(@NonNull String response) {
        // Only the chat callback is told; an interaction's ReminderListener does not hear about
        // presenter responses.
        if (responseCallback != null) {
            responseCallback.onResponse(response);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The superclass runs first; then the interaction listener is told on every dismissal,
        // including after a failed or cancelled save.
        super.onDismiss(dialog);
        if (reminderListener != null) {
            reminderListener.onDismissed();
        }
    }

    /** The picker moved: the chosen time is shown above it. */
    public static void onPickerDateChanged(ReminderFragment fragment, Date date) {
        // Changes only the label; the value save sends comes from onDatePicked.
        fragment.showSelectedDate(date);
    }

    /** The picker moved: the chosen time is the one to save. */
    public static void onDatePicked(ReminderFragment fragment, Date date) {
        // save reads this value when the set button is tapped; the label is updated separately.
        fragment.pickedDate = date;
    }
}
