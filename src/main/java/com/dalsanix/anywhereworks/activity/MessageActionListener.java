package com.dalsanix.anywhereworks.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;

import text.TextFormatter;
import app.helpers.ChatTypingHelper;
import app.helpers.SentryLogger;
import images.ImageUrlBuilder;
import app.reminder.sheet.ChatPickerHelper;
import app.ui.ReminderFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback handler for actions performed on chat messages (edit, delete, reply, pin, reminder).
 * <p>
 * This listener implements {@link ChatPickerHelper.ItemActionCallback}. The chosen action
 * is executed in the {@link #onAction} override.
 */
final class MessageActionListener implements ChatPickerHelper.ItemActionCallback{

    // Reference to the ChatActivity to access UI components and Context
    final ChatActivity activity;

    MessageActionListener(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * i picks the action. Any value other than 1, 2, 4, 5 or 6 does nothing, and case 4 is the
     * last case, so it needs no break.
     */
    @Override
    public final void onAction(int i, ChatMessageJDO chatMessageJDO) {

        int indexOfMessage;

        // Determines which option the user clicked based on the integer index.
        // 1 = Edit, 2 = Delete, 4 = Reply, 5 = Pin, 6 = Reminder.
        switch (i) {

            // Nothing is deleted here. The network check, the team check and DeleteMessageTask all
            // run in DeleteMessageClickListener when DELETE is pressed.
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

                // Set the message and configuration for the dialog.
                // cancel=false ensures the user MUST choose delete or cancel.
                builder.setMessage("Delete this message?").setCancelable(false)

                        // "Delete" button -> starts DeleteMessageTask
                        .setPositiveButton("DELETE",
                                new DeleteMessageClickListener(this, chatMessageJDO))

                        // "Cancel" button -> dismisses dialog
                        .setNegativeButton("CANCEL", new
                                CancelDialogClickListener());

                // The show listener must be attached before show(), or onShow would already have
                // run and the buttons would keep their default colors.
                AlertDialog alert = builder.create();

                // Attach listener to style the buttons once shown
                alert.setOnShowListener(new DialogShowListener(MessageActionListener.this));

                // Display the dialog
                alert.show();
                break;

            // If any of the four conditions fails, nothing happens and no toast is shown. The age
            // test uses <=, so a message exactly 900000 ms (15 minutes) old can still be edited.
            case 1:
                // editing a sent message

                indexOfMessage = this.activity.messages.indexOf(chatMessageJDO);

                // Only allow editing if:
                // 1. User is not currently editing another message.
                // 2. User owns the message (SenderId matches preference ID).
                // 3. It is a text message ("chat" or "link" type).
                // 4. The message was sent less than 15 minutes ago (900,000 ms).
                if (!this.activity.editing &&
                        chatMessageJDO.getSenderId().equalsIgnoreCase(this.activity.preferences.getString("id", "")) &&
                        (("chat".equals(chatMessageJDO.getType().trim())) || ("link".equals(chatMessageJDO.getType().trim())))
                        &&
                        (this.activity.timeHelper.getServerTime() - chatMessageJDO.getDateAdded() <= 900000L)) {

                    // The team check runs after the ownership, type and age checks, so its toast
                    // only appears for a message that could otherwise be edited.
                    if(this.activity.canScroll) {
                        // Set editing mode
                        this.activity.editing = true;

                        // Parse the message and take out its content
                        HashMap<String, String> mapContent = ChatTypingHelper.parseMentions(chatMessageJDO.getMessage());
                        // The message body is stored under contentKey. Removing it leaves only the
                        // mention entries, which are then copied into headerMap.
                        String messageContent = mapContent.get(this.activity.contentKey);
                        mapContent.remove(this.activity.contentKey);

                        // Clear the temporary storage for mentions/tags associated with the message.
                        this.activity.headerMap.clear();
                        // Re-populate headerMap with the metadata from the edited message (e.g. mentions).
                        this.activity.headerMap.putAll(mapContent);

                        // Format content before displaying
                        String newContent = TextFormatter.formatText(messageContent);

                        // Put editTextString on input field
                        this.activity.messageInput.setText(newContent);
                        // Put ediText string length on input field
                        this.activity.messageInput.setSelection(newContent.length());
                        // Requests keyboard focus to the input field so the user can start typing immediately.
                        this.activity.messageInput.requestFocus();

                        // Mark the message object as "Selected" (used for UI highlighting in the adapter).
                        chatMessageJDO.setSelected(true);

                        // originalEditText keeps the formatted text exactly as placed in the
                        // input, and replyMessage2 keeps the message being edited. Both stay set
                        // after this call returns.
                        this.activity.originalEditText = newContent;
                        this.activity.replyMessage2 = chatMessageJDO;


                        // Replace the original message in the list with the modified object (updating selection state).
                        this.activity.messages.set(indexOfMessage, chatMessageJDO);

                        // Trigger UI update for that specific item to show it is selected/being edited.
                        this.activity.messageAdapter2.notifyItemChanged(indexOfMessage, chatMessageJDO);

                        //input field to be shown
                        this.activity.actionBar.setVisibility(View.VISIBLE);

                        //input field container background
                        this.activity.centerPanel.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.background_color_selected_message));
                    } else {
                        // Team membership restriction
                        this.activity.dialogHelper.showToast(this.activity.contextOf(this.activity),
                                "You are not part of this team");
                    }
                }
                break;

            // selectedMessage is set before the network check, so it changes even when the lack of
            // a connection stops the pin.
            case 5:
                // pinning message to the top

                // Set the currently selected message to the one clicked in the menu.
                this.activity.selectedMessage = chatMessageJDO;
                // Verify network connectivity before attempting the network operation
                if (this.activity.networkHelper.isNetworkAvailable(this.activity.contextOf(this.activity))) {
                    // Start a background task to communicate the "Pin" action to the server.
                    this.activity.new PinMessageTask(this.activity.selectedMessage)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                } else {
                    this.activity.dialogHelper.showToast(this.activity.contextOf(this.activity),
                            "There is no internet connection");
                }
                break;

            // With no connection nothing opens. A reminder message with non-blank meta either
            // fetches its reminder by id or opens the fragment; any other message opens the
            // fragment with currentReminder cleared.
            case 6:
                // Open or fetch the reminder for the message

                // Verify network availability before working with reminders
                if(this.activity.networkHelper.isNetworkAvailable(this.activity.contextOf(this.activity))) {
                    Log.d("ChatActivity", "the messagemeta is " + chatMessageJDO.getMessageMeta());

                    // Check: is this a reminder message with meta data?
                    if(chatMessageJDO.isReminderMessage() && chatMessageJDO.getMessageMeta() != null && (! chatMessageJDO.getMessageMeta().trim().equalsIgnoreCase(""))) {

                        // Get the reminder id for the message's position.
                        String lReminderId = this.activity.getMessageTextAt(this.activity.messages.indexOf(chatMessageJDO));

                        Log.d("ChatActivity", "the lReminderId " + lReminderId);

                        // A null or blank id falls back to opening the fragment with whatever
                        // currentReminder currently holds.
                        if (lReminderId != null && !lReminderId.trim().equalsIgnoreCase("")) {
                            // Fetch the reminder from the server
                            this.activity.new ReminderFetchTask(lReminderId, true)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else {
                            // The value returned by contextOf is cast to
                            // ReminderFragment.ResponseCallback, so it must implement that
                            // interface or this throws ClassCastException.
                            new ReminderFragment(this.activity.contextOf(this.activity), chatMessageJDO,
                                    this.activity.currentReminder, this.activity.emptyAllowed, this.activity.entity, false,
                                    (ReminderFragment.ResponseCallback) this.activity.contextOf(this.activity), true)
                                    .show(this.activity.getSupportFragmentManager(), "");
                        }
                    }else{
                        // currentReminder is cleared before the fragment is built, so the fragment
                        // gets null and not a reminder left over from another message.
                        this.activity.currentReminder = null;
                        // reset member id and list of added users
                        this.activity.clearReminderState();
                        new ReminderFragment(this.activity.contextOf(this.activity), chatMessageJDO,
                                this.activity.currentReminder, this.activity.emptyAllowed, this.activity.entity, false,
                                (ReminderFragment.ResponseCallback) this.activity.contextOf(this.activity), true)
                                .show(this.activity.getSupportFragmentManager(), "");
                    }
                }else{
                    this.activity.dialogHelper.showToast(this.activity.contextOf(this.activity),
                            "There is no internet connection");
                }

                break;

            // Reply preview: contentLayout is made visible first, then filled with the sender's
            // name and a preview of the message body.
            case 4:
                if(this.activity.contentLayout.getVisibility() == View.GONE){
                    this.activity.contentLayout.setVisibility(View.VISIBLE);
                }
                //      try to get user details from the map
                EntityJDO entityJDO = null;
                // Senders missing from entitiesById are looked up in ContactTable. The result is
                // not added to the map, so the next reply to the same sender repeats the lookup.
                if (!this.activity.entitiesById.containsKey(chatMessageJDO.getSenderId())) {
                    ContactTable contactTable = new ContactTable(this.activity);
                    entityJDO = contactTable.getContactDetails(chatMessageJDO.getSenderId());
                } else {
                    entityJDO = this.activity.entitiesById.get(chatMessageJDO.getSenderId());
                }
                this.activity.reminderCountText.setText(entityJDO.getName());

                // An empty body leaves the preview views as they were, but replyMessage is still
                // set below.
                if(!chatMessageJDO.getMessage().equals("")){
                    switch (chatMessageJDO.getType()){
                        // The body of a file message is JSON holding contentType and fileLink. Any
                        // exception is reported to Sentry and the rest of the preview is skipped.
                        case "file-transfer":
                            try {
                                JSONObject jsonObject = new JSONObject(chatMessageJDO.getMessage());
                                this.activity.dateText.setVisibility(View.VISIBLE);
                                // determine content type and set layouts accordingly
                                if(jsonObject.getString("contentType").contains(this.activity.attachmentType)){
                                    this.activity.dateText.setText(this.activity.attachmentType);
                                    this.activity.dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.image_16, 0, 0, 0);
                                    this.activity.overlayFrame.setVisibility(View.VISIBLE);
                                    this.activity.backIcon2.setVisibility(View.VISIBLE);
                                    Glide.with(this.activity.contextOf(this.activity))
                                            .load(ImageUrlBuilder.getImageUrl(this.activity, jsonObject.getString("fileLink"), 2)).into(this.activity.backIcon2);
                                } else {
                                    this.activity.overlayFrame.setVisibility(View.GONE);
                                    this.activity.backIcon2.setVisibility(View.GONE);
                                    this.activity.dateText.setText("File");
                                    FileTransferMessageJDO fileTransferMessage = this.activity.toFileTransferMessage(chatMessageJDO);
                                    // These are substring tests tried in order, and the first
                                    // match picks the icon, so reordering them changes which icon
                                    // some types get. Only the .sketch test looks at the file
                                    // name.
                                    if (fileTransferMessage.getFileContentType().contains("audio") || fileTransferMessage.getFileContentType().contains("mp3") || fileTransferMessage.getFileContentType().contains("wav")
                                            || fileTransferMessage.getFileContentType().contains("aac") || fileTransferMessage.getFileContentType().contains("mpeg")) {
                                        this.activity.dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.audio_16, 0, 0, 0);
                                    }else if(fileTransferMessage.getFileContentType().contains(this.activity.videoLabel) || fileTransferMessage.getFileContentType().contains("mp4") || fileTransferMessage.getFileContentType().contains("mov")
                                            || fileTransferMessage.getFileContentType().contains("avi") || fileTransferMessage.getFileContentType().contains("quicktime")) {
                                        this.activity.dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_16, 0, 0, 0);
                                    }else{
                                        if(fileTransferMessage.getFileContentType().contains("pdf")){
                                            this.activity.dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pdf_16, 0, 0, 0);
                                        }else{
                                            if(fileTransferMessage.getFileName().contains(".sketch")){
                                                this.activity.dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sketch_16, 0, 0, 0);
                                            }else if(fileTransferMessage.getFileContentType().contains("doc") || fileTransferMessage.getFileContentType().contains("text") || fileTransferMessage.getFileContentType().contains("msword")){
                                                this.activity.dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.word_16, 0, 0, 0);
                                            }else{
                                                if(fileTransferMessage.getFileContentType().contains("zip") || fileTransferMessage.getFileContentType().contains("rar")){
                                                    this.activity.dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zip_16, 0, 0, 0);
                                                }else{
                                                    if(fileTransferMessage.getFileContentType().contains("xls") || fileTransferMessage.getFileContentType().contains("xlsx") || fileTransferMessage.getFileContentType().contains("xlsm")){
                                                        this.activity.dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.excel_16, 0, 0, 0);
                                                    }else{
                                                        this.activity.dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unknown_16, 0, 0, 0);
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                SentryLogger.SentryReporter.reportException(e);
                                e.printStackTrace();
                            }
                            break;
                        // A body containing "<" is treated as parsed content and shows its
                        // copied_string value. If parseContent returns null, the title is left
                        // unchanged.
                        case "chat":
                        case "link":
                            // check if message is pasted and parsed

                            this.activity.dateText.setVisibility(View.GONE);
                            this.activity.overlayFrame.setVisibility(View.GONE);
                            this.activity.reminderTitleText.setVisibility(View.VISIBLE);
                            if(chatMessageJDO.getMessage().contains("<")){
                                JSONObject jsonObject = this.activity.jsonHelper.parseTaggedMessage(chatMessageJDO.getMessage());
                                if(jsonObject != null){
                                    try {
                                        String copiedString = jsonObject.getString("copied_string");
                                        this.activity.reminderTitleText.setText(copiedString);
                                    } catch (JSONException e) {
                                        SentryLogger.SentryReporter.reportException(e);
                                        e.printStackTrace();
                                    }
                                }
                            }else{
                                this.activity.reminderTitleText.setText(chatMessageJDO.getMessage());
                            }
                            break;
                        default:
                            break;
                    }
                }
                // replyMessage is set on every reply, even for an empty body or a failed parse.
                this.activity.replyMessage = chatMessageJDO;
        }
    }
}
