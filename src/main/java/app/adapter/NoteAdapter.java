/*
 * Builds the rows of an interaction's notes list. Each row shows the note text with clickable
 * mentions, an author line and colour strip chosen by note type, the formatted save date, and up
 * to three attachment thumbnails. getAuthorName resolves the author from the contact table first
 * and falls back to a name derived from the note title. Taps on the thumbnail area go to
 * ActionClickListener and taps on mentions go to MentionClickHandler, both holding this adapter.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.helpers.ChatTypingHelper;
import app.helpers.PreferenceHelper;
import app.helpers.TimeHelper;
import imaging.RequestOptionsBuilder;
import images.ImageUrlBuilder;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.InteractionNote;
import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;

import java.util.ArrayList;
import java.util.List;

public final class NoteAdapter extends ArrayAdapter {
    /**
     * Same list passed to the ArrayAdapter superclass, so the base adapter's count matches what
     * getView reads.
     */
    List<InteractionNote> notes;
    ChatTypingHelper highlighter;
    Activity activity;
    LayoutInflater inflater;
    TimeHelper dateFormatter;
    RequestOptionsBuilder options;
    public static final int ROW_TYPE = 0;

    public NoteAdapter(@NonNull Activity activity, ArrayList noteTable) {
        super(activity, R.layout.interaction_detail_note_item_view, noteTable);
        this.activity = activity;
        this.notes = noteTable;
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.highlighter = new ChatTypingHelper();
        this.dateFormatter = new TimeHelper(this.activity);
        new PreferenceHelper(activity).getPreferences().getString("branding_file_access_token", "");
        this.options = new RequestOptionsBuilder();
        this.options.placeholder(R.drawable.ic_edu_prog_ios_11);
        this.options.error(R.drawable.ic_edu_prog_ios_11);
    }

    /**
     * Prefers the stored contact's first and last name, joined by a space and trimmed. Without a
     * record it uses the title instead: null gives an empty name, and a title containing '@' keeps
     * only the part before the first '@', with its first '.' turned into a space, so "a.b@c"
     * becomes "a b". A title without '@' is returned trimmed.
     */
    private String getAuthorName(InteractionNote interactionNote) {
        Contact contactRecord = new ContactTable(this.activity).getContactRecord(interactionNote.getUserContactId());
        if (contactRecord != null) {
            return (contactRecord.getFirstName() + " " + contactRecord.getLastName()).trim();
        }
        String title = interactionNote.getTitle();
        String str = "";
        if (title == null) {
            title = str;
        } else if (title.contains("@")) {
            title = title.substring(0, title.indexOf("@"));
            if (title.contains(".")) {
                title = title.substring(0, title.indexOf(".")) + " " + title.substring(title.indexOf(".") + 1);
            }
        }
        return title.trim();
    }

    @Override
    @NonNull
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        InteractionNote interactionNote = this.notes.get(position);
        // A recycled row is reused, and every part set below is reset on each bind, including the
        // thumbnail slots.
        if (view == null) {
            view = this.inflater.inflate(R.layout.interaction_detail_note_item_view, null);
        }
        LatoTextView messageView = (LatoTextView) view.findViewById(R.id.txt);
        LatoTextView authorView = (LatoTextView) view.findViewById(R.id.in);
        LatoTextView dateView = (LatoTextView) view.findViewById(R.id.date);
        View typeIndicator = view.findViewById(R.id.note_type_indicator);
        RelativeLayout imagesRoot = (RelativeLayout) view.findViewById(R.id.images_root);
        AppCompatImageView firstImage = (AppCompatImageView) view.findViewById(R.id.first_child);
        AppCompatImageView secondImage = (AppCompatImageView) view.findViewById(R.id.second_child);
        AppCompatImageView thirdImage = (AppCompatImageView) view.findViewById(R.id.third_child);
        LatoTextView textCount = (LatoTextView) view.findViewById(R.id.more_tv);
        imagesRoot.setOnClickListener(new ActionClickListener(2, this, interactionNote));
        // Mention links in the text report back through MentionClickHandler, which opens the
        // mentioned user's profile.
        messageView.setText(this.highlighter.formatContent(this.activity, interactionNote.getText(), new MentionClickHandler(this)));
        String dateText;
        // A date the formatter rejects leaves the date line empty rather than failing the row.
        try {
            dateText = this.dateFormatter.formatDate(interactionNote.getSavedDate());
        } catch (Exception e) {
            e.printStackTrace();
            dateText = "";
        }
        interactionNote.getTitle();
        // Case-insensitive type check: Forward Note gives a yellow strip and a "Forwarded by"
        // author, Client Note gives a grey strip and a "Note by" author, and any other type, null
        // included, gives a blue strip and the fixed label Message.
        if (interactionNote.getType() == null || !interactionNote.getType().equalsIgnoreCase("Forward Note")) {
            if (interactionNote.getType() == null || !interactionNote.getType().equalsIgnoreCase("Client Note")) {
                typeIndicator.setBackgroundColor(this.activity.getResources().getColor(R.color.blue));
                authorView.setText("Message");
            } else {
                typeIndicator.setBackgroundColor(this.activity.getResources().getColor(R.color.color_bg_aeb7c3));
                StringBuilder noteByText = new StringBuilder("Note by ");
                noteByText.append(getAuthorName(interactionNote));
                authorView.setText(noteByText.toString());
            }
        } else {
            typeIndicator.setBackgroundColor(this.activity.getResources().getColor(R.color.yellow));
            StringBuilder forwardedByText = new StringBuilder("Forwarded by ");
            forwardedByText.append(getAuthorName(interactionNote));
            authorView.setText(forwardedByText.toString());
        }
        // A null or empty attachment list hides the thumbnail area.
        if (interactionNote.getNotesAttachmentJDO() == null || interactionNote.getNotesAttachmentJDO().size() <= 0) {
            imagesRoot.setVisibility(View.GONE);
        } else {
            imagesRoot.setVisibility(View.VISIBLE);
            // The second and third slots and the count are hidden first because a recycled row may
            // still show a previous note's extra thumbnails; the loop makes visible only the slots
            // it fills.
            secondImage.setVisibility(View.INVISIBLE);
            thirdImage.setVisibility(View.INVISIBLE);
            textCount.setVisibility(View.INVISIBLE);
            firstImage.setImageResource(R.drawable.ic_edu_prog_ios_11);
            ArrayList notesAttachmentJDO = interactionNote.getNotesAttachmentJDO();
            AppCompatImageView targetImage = firstImage;
            // Up to three thumbnails are shown; the rest are summarised in the count text.
            for (int i = 0; i < notesAttachmentJDO.size() && i < 3; i++) {
                if (i != 0) {
                    if (i != 1) {
                        if (i == 2) {
                            thirdImage.setVisibility(View.VISIBLE);
                            targetImage = thirdImage;
                        }
                    } else {
                        secondImage.setVisibility(View.VISIBLE);
                        targetImage = secondImage;
                    }
                } else {
                    targetImage = firstImage;
                }
                RequestOptionsBuilder requestOptions = this.options;
                com.bumptech.glide.RequestManager manager = com.bumptech.glide.Glide.with(this.activity);
                // The shared placeholder and error options are set as the request manager's
                // defaults before each load.
                manager.applyDefaultRequestOptions(requestOptions);
                manager.load(ImageUrlBuilder.getImageUrl(this.activity, ((NotesAttachmentJDO) notesAttachmentJDO.get(i)).getFileUrl(), 2)).into(targetImage);
            }
            // Five attachments, for example, fill three slots and show "+2 more"; three or fewer
            // hide the count.
            if (notesAttachmentJDO.size() > 3) {
                textCount.setVisibility(View.VISIBLE);
                textCount.setText("+" + (notesAttachmentJDO.size() - 3) + " more");
            } else {
                textCount.setVisibility(View.GONE);
            }
        }
        dateView.setText(dateText);
        return view;
    }
}
