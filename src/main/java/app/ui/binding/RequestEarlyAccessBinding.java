/*
 * Holds the back button of the early-access request layout. inflate creates the layout without
 * attaching it to a parent and passes its root to the private bind. bind looks up back_button by
 * id and throws NullPointerException naming the id when it is absent; otherwise it wraps the
 * LinearLayout root and the button.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;

/**
 * The early-access request screen (RequestEarlyAccess): its back button.
 */
public final class RequestEarlyAccessBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView backButton;

    private RequestEarlyAccessBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView backButton) {
        this.rootView = rootView;
        this.backButton = backButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The root's layout_ attributes are not turned into LayoutParams here, because no parent is
     * given.
     */
    @NonNull
    public static RequestEarlyAccessBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.request_early_access, null, false));
    }

    @NonNull
    private static RequestEarlyAccessBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.back_button;
        AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // A root that is not a LinearLayout throws ClassCastException here.
        return new RequestEarlyAccessBinding((LinearLayout) rootView, backButton);
    }
}
