/*
 * Focus listener for the password field of OnBoardingFormFragment: on a focus change it swaps the
 * placeholder hint for a visible label above the field and gives the input a bordered background.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.dalsanix.anywhereworks.R;

public final class AboutYouFocusListener implements View.OnFocusChangeListener {
    public final OnBoardingFormFragment fragment;

    public AboutYouFocusListener(OnBoardingFormFragment onBoardingFormFragment) {
        this.fragment = onBoardingFormFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        int i = OnBoardingFormFragment.INITIAL_STATE;
        OnBoardingFormFragment onBoardingFormFragment = this.fragment;
        onBoardingFormFragment.getClass();
        Log.d("AboutYouFragment", "EDIT TEXT FOCUS CHECK : on Focus ");
        // 0 is View.VISIBLE, so the swap runs only while the label is hidden; later focus changes,
        // gained or lost, leave the field as it is.
        if (onBoardingFormFragment.passwordLabel.getVisibility() != 0) {
            onBoardingFormFragment.passwordInput.setBackground(onBoardingFormFragment.getResources().getDrawable(R.drawable.edittext_border));
            onBoardingFormFragment.passwordLabel.setVisibility(View.VISIBLE);
            onBoardingFormFragment.passwordInput.setHint("");
        }
    }
}
