package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Keeps the ChatViews whose preview title, subtitle and image are hidden on failure.
 */
final class DrawableLoadListener implements T.f_2<Drawable> {

    final ChatListener.ChatViews owner;

    DrawableLoadListener(ChatListener.ChatViews chatViews) {
        this.owner = chatViews;
    }

    // Hides the preview views when the image could not be loaded.
    @Override
    public boolean a(@Nullable GlideException e) {
        owner.previewView.setVisibility(View.GONE);
        owner.previewTitle.setVisibility(View.GONE);
        owner.previewSubtitle.setVisibility(View.GONE);
        return false;
    }

    /**
     * Only returns false and changes no views.
     */
    @Override
    public boolean b(Drawable resource) {
        return false;
    }
}
