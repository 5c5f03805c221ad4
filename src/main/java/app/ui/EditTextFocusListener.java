/*
 * Focus listener for email inputs in two fragments, chosen by the action index: 0 handles the
 * email field of OnBoardingFormFragment, any other value the one in EmailFieldsFragment. In both,
 * a focus change replaces the hint with a visible label and applies a bordered background.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.R;

public final class EditTextFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final Fragment fragment;

    /**
     * The fragment must match the action, since onFocusChange casts it according to the action; a
     * mismatch throws ClassCastException.
     */
    public EditTextFocusListener(Fragment fragment, int i) {
        this.action = i;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.action) {
            case 0:
                OnBoardingFormFragment fragment = (OnBoardingFormFragment) this.fragment;
                int i = OnBoardingFormFragment.INITIAL_STATE;
                fragment.getClass();
                Log.d("AboutYouFragment", "EDIT TEXT FOCUS CHECK : on Focus ");
                // Runs on focus gained or lost alike, since the boolean is not read; once the
                // label is visible, further focus changes do nothing.
                if (fragment.emailLabel.getVisibility() != View.VISIBLE) {
                    fragment.emailInput.setBackground(fragment.getResources().getDrawable(R.drawable.edittext_border));
                    fragment.emailLabel.setVisibility(View.VISIBLE);
                    fragment.emailInput.setHint("");
                }
                return;
            default:
                final EmailFieldsFragment emailFieldsFragment = (EmailFieldsFragment) this.fragment;
                int i2 = EmailFieldsFragment.DEFAULT_MODE;
                emailFieldsFragment.getClass();
                Log.d("InviteFragment", "EDIT TEXT FOCUS CHECK : on Focus ");
                if (emailFieldsFragment.hintText.getVisibility() != View.VISIBLE) {
                    emailFieldsFragment.emailField.setBackground(emailFieldsFragment.getResources().getDrawable(R.drawable.edittext_border));
                    emailFieldsFragment.emailField.setHint("");
                    emailFieldsFragment.hintText.setVisibility(View.VISIBLE);
                }
                return;
        }
    }
}
