/*
 * Turns a tap into one of four adapter actions, picked by an integer type id set at construction.
 * The handling object and its argument are stored untyped and cast when the tap happens. Id 0
 * reports an entity row click, id 1 opens the end-time picker of a working-hours row, and id 2
 * opens the image viewer for a note's attachments. Any other id is handled as a reminder click.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.object.InteractionNote;
import com.dalsanix.anywhereworks.object.ReminderJDO;

public final class ActionClickListener implements View.OnClickListener {

    public final int typeId;
    public final Object target;
    public final Object argument;

    /**
     * The handling object comes second and its argument third, and both must match the type id,
     * because onClick casts them only when tapped; a mismatched pair fails then with
     * ClassCastException.
     */
    public ActionClickListener(int typeId, Object obj1, Object obj2) {
        this.typeId = typeId;
        target = obj1;
        argument = obj2;
    }

    @Override
    public final void onClick(View view) {
        int typeId = this.typeId;

        Object obj1 = argument;
        Object obj2 = target;

        switch (typeId) {

            case 0:
                EntityListAdapter.EntityViewHolder holder = (EntityListAdapter.EntityViewHolder) obj2;
                View itemView = (View) obj1;

                // The position is read when the tap happens, not when the row was bound, so the
                // listener gets the holder's current place in the list.
                holder.adapter.listener.onItemClick(holder.getAdapterPosition(), itemView);
                return;

            case 1:
                WorkingHoursAdapter.pickEndTime((WorkingHoursAdapter) obj2, (WorkingHoursAdapter.DayRowViewHolder) obj1);
                return;

            case 2:
                NoteAdapter adapter = (NoteAdapter) obj2;
                InteractionNote note = (InteractionNote) obj1;
                final int ROW_TYPE = NoteAdapter.ROW_TYPE;
                Intent intent = new Intent(adapter.getContext(), DisplayImagesActivity.class);
                // The attachments go under the "attachment_list" key and "is_aw_file" is set to
                // false; the intent is built from the adapter's context but started from its
                // activity field.
                intent.putExtra("attachment_list", note.getNotesAttachmentJDO());
                intent.putExtra("is_aw_file", false);
                adapter.activity.startActivity(intent);
                return;

            default:
                ContactsAdapter.onReminderClicked((ContactsAdapter) obj2, (ReminderJDO) obj1);
        }
    }
}
