package imaging;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's Glide request options, in the style of Glide's generated GlideOptions: the chained
 * calls the adapters use return this type.
 */
public final class RequestOptionsBuilder extends RequestOptions {

    /** Empty options, to chain from. */
    @NonNull
    public static RequestOptionsBuilder create() {
        return new RequestOptionsBuilder();
    }

    /** Options with the avatar defaults of {@link #withDefaults()}. */
    @NonNull
    public static RequestOptionsBuilder defaultOptions() {
        return new RequestOptionsBuilder().withDefaults();
    }

    /** The avatar defaults: the image is cropped to a circle. */
    @NonNull
    public RequestOptionsBuilder withDefaults() {
        return circleCrop();
    }

    @NonNull
    @Override
    public RequestOptionsBuilder circleCrop() {
        return (RequestOptionsBuilder) super.circleCrop();
    }

    @NonNull
    @Override
    public RequestOptionsBuilder placeholder(@DrawableRes int resourceId) {
        return (RequestOptionsBuilder) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    public RequestOptionsBuilder error(@DrawableRes int resourceId) {
        return (RequestOptionsBuilder) super.error(resourceId);
    }
}
