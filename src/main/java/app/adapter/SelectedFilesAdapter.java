package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;

import java.util.ArrayList;

/**
 * The strip of files picked for a post or message: a thumbnail of each (by URI string) with a
 * remove button. A tap on the remove button is passed to the {@link ItemActionListener} with the
 * row's position. The list is kept by reference.
 */
public final class SelectedFilesAdapter extends RecyclerView.Adapter<SelectedFilesAdapter.FileHolder> {

    /** Told which picked file's remove button was tapped. */
    public interface ItemActionListener {
        void onItemAction(int position, AppCompatImageView removeButton);
    }

    private final Context context;
    private final ArrayList<String> fileUris;
    private final ItemActionListener listener;

    public SelectedFilesAdapter(Context context, ArrayList<String> fileUris, ItemActionListener listener) {
        this.context = context;
        this.fileUris = fileUris;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_selected_image, parent, false);
        return new FileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileHolder holder, int position) {
        Glide.with(context).load(Uri.parse(fileUris.get(position))).centerCrop().into(holder.image);
        holder.removeButton.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                listener.onItemAction(adapterPosition, holder.removeButton);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileUris.size();
    }

    /** The views of one picked file. */
    static final class FileHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView image;
        final AppCompatImageView removeButton;

        FileHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.selected_image);
            removeButton = itemView.findViewById(R.id.selected_image_remove);
        }
    }
}
