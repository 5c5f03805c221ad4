package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dalsanix.anywhereworks.R;

/**
 * The share options sheet (ShareOptionSheet), which finds its views by id under getRoot().
 */
public final class ShareOptionSheetBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    private ShareOptionSheetBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShareOptionSheetBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.share_option_sheet, null, false));
    }

    @NonNull
    private static ShareOptionSheetBinding bind(@NonNull View rootView) {
        return new ShareOptionSheetBinding((LinearLayout) rootView);
    }
}
