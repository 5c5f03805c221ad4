/*
 * Shows a list of feed and note attachments as swipeable pages, one zoomable PhotoView per page,
 * with images loaded through Glide. instantiateItem inflates a page, picks the image URL by the
 * item's type, adds the page to the container and returns that same view as the page key.
 * isViewFromObject matches keys by identity and destroyItem removes the key view, so all three
 * calls depend on the key being the inflated view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.helpers.PreferenceHelper;
import imaging.RequestOptionsBuilder;
import images.ImageUrlBuilder;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;
import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public final class AttachmentPagerAdapter extends PagerAdapter {
    boolean lowRes;
    /**
     * Mixed list held by reference, where each element is expected to be a FeedsAttachmentJDO or a
     * NotesAttachmentJDO; getCount reads its size directly, so changes to it need the pager
     * notified.
     */
    ArrayList<Object> items;
    /**
     * Placeholder and error drawable, applied to note attachments only; feed attachments load
     * without these options.
     */
    RequestOptionsBuilder options;
    Context context;

    public AttachmentPagerAdapter(Context context, ArrayList<Object> items, boolean lowRes) {
        this.context = context;
        this.items = items;
        this.options = new RequestOptionsBuilder();
        this.options.placeholder(R.drawable.ic_edu_prog_ios_11);
        this.options.error(R.drawable.ic_edu_prog_ios_11);
        this.lowRes = lowRes;
        new PreferenceHelper(context).getPreferences().getString("branding_file_access_token", "");
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final int getItemPosition(@NonNull Object object) {
        return super.getItemPosition(object);
    }

    @Override
    @NonNull
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.slider_layout, container, false);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.img);
        // Feed attachments always pass 2 to the URL builder; every other element is cast to
        // NotesAttachmentJDO, so an item of any third type throws ClassCastException here.
        if (this.items.get(position) instanceof FeedsAttachmentJDO) {
            FeedsAttachmentJDO feedsAttachmentJDO = (FeedsAttachmentJDO) this.items.get(position);
            com.bumptech.glide.Glide.with(this.context).load(ImageUrlBuilder.getImageUrl(this.context, feedsAttachmentJDO.getLink(), 2)).into(photoView);
        } else {
            NotesAttachmentJDO notesAttachmentJDO = (NotesAttachmentJDO) this.items.get(position);
            com.bumptech.glide.RequestManager manager = com.bumptech.glide.Glide.with(this.context);
            manager.applyDefaultRequestOptions(this.options);
            // lowRes selects 1 instead of 2 for note attachments.
            manager.load(ImageUrlBuilder.getImageUrl(this.context, notesAttachmentJDO.getFileUrl(), this.lowRes ? 1 : 2)).into(photoView);
        }
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
