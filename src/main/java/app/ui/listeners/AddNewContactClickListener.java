/*
 * Click listener whose handler only reads AddNewContactActivity.ZERO_VALUE into a local and
 * ignores the view.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.AddNewContactActivity;

public final class AddNewContactClickListener implements View.OnClickListener{
    @Override
    public final void onClick(View view) {
        int i = AddNewContactActivity.ZERO_VALUE;
    }
}
