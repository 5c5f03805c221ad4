/*
 * Shows a labelled text input and sends every edit of its text to OnBoardingActivity as the space
 * name. The target of that call is the listener given to the constructor when there is one;
 * otherwise it is the hosting activity. An edit is ignored when neither is an OnBoardingActivity.
 * resetBackground and showError swap the border drawable of the container that onCreateView looks
 * up, so both need onCreateView to have run first.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.OnBoardingActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

import app.callbacks.ActivityCallbacks;

@SuppressLint("ValidFragment")
public class InputFieldFragment extends Fragment {

    LatoEditText inputField;
    View rootView;
    ActivityCallbacks listener;
    LinearLayout inputContainer;

    /**
     * The listener lives only in this field. A fragment built through the no-argument constructor
     * has a null listener, so text edits then go to getActivity() instead.
     */
    @SuppressLint("ValidFragment")
    public InputFieldFragment(ActivityCallbacks listener) {
        this.listener = listener;
    }

    public InputFieldFragment() {
    }

    public final void resetBackground() {
        inputContainer.setBackground(getResources().getDrawable(R.drawable.edittext_border));
    }

    /**
     * Sets the error border and the EditText's error message together; resetBackground restores
     * only the border and leaves the message as it is.
     */
    public final void showError(String errorText) {
        inputContainer.setBackground(getResources().getDrawable(R.drawable.form_error_border));
        inputField.setError(errorText);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.onboarding_input_field, container, false);
        inputField = rootView.findViewById(R.id.edit_text);
        LatoTextView labelText = rootView.findViewById(R.id.label_text);
        TextView statusText = rootView.findViewById(R.id.status_text);
        inputContainer = rootView.findViewById(R.id.input_container);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The target is chosen on every edit, not once at creation, so it follows
                // whichever activity is attached when the text changes.
                Object target = listener != null ? listener : getActivity();
                if (target instanceof OnBoardingActivity) {
                    ((OnBoardingActivity) target).setSpaceName(inputField.getText().toString());
                }
            }

        });
        return rootView;
    }
}
