/*
 * Shows the images handed to the share screen as RecyclerView rows of rounded thumbnails, one per
 * URI, loaded with Glide; ImageHolder keeps each row's image view.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NativeShareActivity;

import com.bumptech.glide.request.BaseRequestOptions;
import imaging.RequestOptionsBuilder;

import java.util.ArrayList;

public final class ShareImageAdapter extends RecyclerView.Adapter {
    private ArrayList<Uri> uris;
    private Context context;

    public ShareImageAdapter(NativeShareActivity nativeShareActivity, ArrayList filePaths) {
        this.context = nativeShareActivity;

        // The URI list is held by reference; getItemCount and binding read it directly, so later
        // changes need the adapter notified.
        this.uris = filePaths;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.native_share_img_item, viewGroup, false);
        return new ImageHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHolder = (ImageHolder) holder;
        // Options are built anew for every bind. Center-crop runs before the 16-pixel corner
        // rounding, so the corners are rounded on the already cropped bitmap.
        BaseRequestOptions options = (RequestOptionsBuilder) new RequestOptionsBuilder()
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(16));
        // The same drawable serves as the placeholder while loading and as the image when loading
        // fails.
        options.placeholder(R.drawable.ic_edu_prog_ios_11);
        options.error(R.drawable.ic_edu_prog_ios_11);
        com.bumptech.glide.RequestManager manager = com.bumptech.glide.Glide.with(this.context);
        Uri uri = uris.get(position);
        manager.asDrawable().load(uri).apply(options).into(imageHolder.imageView);
    }

    @Override
    public final int getItemCount() {
        return this.uris.size();
    }

    final class ImageHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            this.imageView = (AppCompatImageView) itemView.findViewById(R.id.imgView);
        }
    }
}
