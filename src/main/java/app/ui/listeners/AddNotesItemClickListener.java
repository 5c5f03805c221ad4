/*
 * Forwards list item taps to AddNotesActivity's static handler, passing the held activity and the
 * tapped position.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.dalsanix.anywhereworks.activity.AddNotesActivity;

public final class AddNotesItemClickListener implements AdapterView.OnItemClickListener{
    public final AddNotesActivity activity;

    /**
     * The activity is fixed at construction and receives every tap.
     */
    public AddNotesItemClickListener(AddNotesActivity addNotesActivity) {
        this.activity = addNotesActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Only the position is forwarded; the row view and id are dropped.
        AddNotesActivity.onNoteItemClick(this.activity, i);
    }
}
