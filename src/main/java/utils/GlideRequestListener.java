package utils;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A Glide RequestListener for screens that only need the failure and the loaded resource.
 * Returning true from either method means the screen handled it, so Glide does not set the
 * target itself.
 */
public abstract class GlideRequestListener<R> implements RequestListener<R> {

    /** The load failed; e is Glide's cause, when it has one. */
    public abstract boolean onLoadFailed(@Nullable GlideException e);

    /** The load finished with this resource (a Drawable for drawable loads). */
    public abstract boolean onResourceReady(@Nullable Object resource);

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        return onLoadFailed(e);
    }

    @Override
    public final boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
        return onResourceReady(resource);
    }
}
