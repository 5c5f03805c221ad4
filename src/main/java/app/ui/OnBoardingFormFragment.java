/*
 * Shows the onboarding form with two text fields and, after every edit to either field, reports
 * both trimmed values to the host through setName. The listener comes from the constructor or,
 * failing that, from the host activity in onCreateView. Both watchers cast it to
 * OnBoardingActivity, so any other listener class fails with ClassCastException on the first edit.
 * Focus changes go to EditTextFocusListener for the first field and AboutYouFocusListener for the
 * second.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.OnBoardingActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

import app.callbacks.ActivityCallbacks;

public class OnBoardingFormFragment extends Fragment {

    public static final int INITIAL_STATE = 0;

    LatoEditText emailInput, passwordInput;

    LatoTextView emailLabel, passwordLabel;

    View rootView;

    ActivityCallbacks listener;

    /**
     * No-argument constructor for the framework to use when it recreates the fragment; the
     * listener is then taken from the activity in onCreateView.
     */
    public OnBoardingFormFragment() {
    }

    /**
     * A listener set here is lost when the system recreates the fragment through the no-argument
     * constructor, and onCreateView then falls back to the activity.
     */
    @SuppressLint("ValidFragment")
    public OnBoardingFormFragment(ActivityCallbacks listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.onboarding_form, parent, false);

        // A constructor-supplied listener takes priority; the activity is used only when it
        // implements ActivityCallbacks.
        if (listener == null && getActivity() instanceof ActivityCallbacks) {
            listener = (ActivityCallbacks) getActivity();
        }

        emailInput = (LatoEditText) rootView.findViewById(R.id.onboarding_input_contact);
        passwordInput = (LatoEditText) rootView.findViewById(R.id.onboarding_input_info);

        emailLabel = (LatoTextView) rootView.findViewById(R.id.onboarding_label_contact);
        passwordLabel = (LatoTextView) rootView.findViewById(R.id.onboarding_label_info);

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read on every change, so the activity always holds the current
                // pair. For example, typing in the second field still resends the first field's
                // value.
                OnBoardingActivity onBoardingActivity = (OnBoardingActivity) listener;
                String email_number = emailInput.getText().toString().trim();
                String password_invite = passwordInput.getText().toString().trim();
                onBoardingActivity.setName(email_number, password_invite);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the first watcher, so an edit in either field reports both values.
                OnBoardingActivity onBoardingActivity = (OnBoardingActivity) listener;
                String email_number = emailInput.getText().toString().trim();
                String password_invite = passwordInput.getText().toString().trim();
                onBoardingActivity.setName(email_number, password_invite);
            }
        });

        // Each field gets its own focus listener class, and both receive this fragment.
        emailInput.setOnFocusChangeListener(new EditTextFocusListener(this, 0));
        passwordInput.setOnFocusChangeListener(new AboutYouFocusListener(this));

        return rootView;
    }
}
