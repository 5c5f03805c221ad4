/*
 * Listens to a Glide drawable load for a chat item's preview. On failure it hides the owner's
 * preview image, title and subtitle. Both callbacks return false, so Glide still carries out its
 * own handling afterwards: applying any error drawable on failure, or setting the loaded drawable
 * on the target on success.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class DrawableLoadListener implements RequestListener<Drawable> {

    final ChatListener.ChatViews owner;

    DrawableLoadListener(ChatListener.ChatViews chatViews) {
        this.owner = chatViews;
    }

    // Hides the preview views when the image could not be loaded.
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        owner.previewView.setVisibility(View.GONE);
        owner.previewTitle.setVisibility(View.GONE);
        owner.previewSubtitle.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Nothing extra is needed on success, and returning false lets Glide deliver the drawable
        // to the target as usual.
        return false;
    }
}
