package app.adapter;

import android.content.Context;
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
 * The strip of the gallery's recent images offered when writing a post: one thumbnail per image
 * path (or URI string). Taps are handled by the list's touch listener. The list is kept by
 * reference.
 */
public final class ChatEmojiHelper extends RecyclerView.Adapter<ChatEmojiHelper.ImageHolder> {

    private final Context context;
    private final ArrayList<String> imagePaths;

    public ChatEmojiHelper(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_recent_image, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        Glide.with(context).load(imagePaths.get(position)).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    /** The view of one recent image. */
    static final class ImageHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.recent_image);
        }
    }
}
