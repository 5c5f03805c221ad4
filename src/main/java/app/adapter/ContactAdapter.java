/*
 * Binds contacts to RecyclerView rows, showing each contact's name and, below it, all its e-mail
 * addresses followed by all its phone numbers, one per line. setContacts swaps the whole list and
 * redraws every row, and ContactHolder caches the row's text views so binding does not look them
 * up again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ContactJDO;

import java.util.ArrayList;
import java.util.List;

public final class ContactAdapter extends RecyclerView.Adapter {
    LayoutInflater inflater;
    List<ContactJDO> contacts;


    public ContactAdapter(Context context, ArrayList contacts) {
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference rather than merging, then notifyDataSetChanged makes every
     * visible row rebind.
     */
    public final void setContacts(ArrayList contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(this.inflater.inflate(R.layout.contact_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactHolder contactHolder = (ContactHolder) holder;
        ContactJDO contact = this.contacts.get(position);
        contactHolder.nameView.setText(contact.getName());
        // Cleared first because the holder may be recycled from another contact, and the appends
        // below would otherwise add to its old text.
        contactHolder.detailView.setText("");
        if (contact.getEmail() != null) {
            for (String email : contact.getEmail()) {
                // Each entry ends with a space and a newline, so two e-mails and one number yield
                // three lines plus a trailing newline; a null e-mail or number list is skipped.
                contactHolder.detailView.append(email + " \n");
            }
        }

        if (contact.getNumber() != null) {
            for (String number : contact.getNumber()) {
                contactHolder.detailView.append(number + " \n");
            }
        }

    }

    @Override
    public final int getItemCount() {
        return this.contacts.size();
    }

    public final class ContactHolder extends RecyclerView.ViewHolder {
        TextView detailView;
        TextView nameView;

        public ContactHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.detailView = (TextView) itemView.findViewById(R.id.det);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.avatar);
        }
    }
}
