/*
 * Binds the inflated working-hours layout to typed fields: bind looks up the add-hour text view by
 * its id under the given root, throws NullPointerException naming that id when it is absent, and
 * otherwise wraps the root together with that view.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The working hours block of EditCompanyDetailsActivity: the "add hours" button.
 */
public final class WorkingHoursContainerBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LatoTextView addHourTv;

    private WorkingHoursContainerBinding(@NonNull LinearLayout rootView, @NonNull LatoTextView addHourTv) {
        this.rootView = rootView;
        this.addHourTv = addHourTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WorkingHoursContainerBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.add_hour_tv;
        LatoTextView addHourTv = ViewBindings.findChildViewById(rootView, id);
        if (addHourTv == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The cast needs the layout's root to be a LinearLayout; any other root type fails here
        // with ClassCastException.
        return new WorkingHoursContainerBinding((LinearLayout) rootView, addHourTv);
    }
}
