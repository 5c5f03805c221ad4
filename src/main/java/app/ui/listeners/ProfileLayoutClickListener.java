/*
 * On a click, EditProfileActivity.onLayoutClicked receives the RelativeLayout fixed at
 * construction, not the view that was clicked. The two can differ if this listener is attached to
 * another view.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.RelativeLayout;

import com.dalsanix.anywhereworks.activity.EditProfileActivity;

public final  class ProfileLayoutClickListener implements View.OnClickListener {
    public final EditProfileActivity activity;
    public final RelativeLayout layout;

    public ProfileLayoutClickListener(EditProfileActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }
@Override
public final void onClick(final View view) {
    EditProfileActivity.onLayoutClicked(activity, layout);
}
}
