/*
 * Manages a growing list of email input rows for onboarding invites. Each row is a RelativeLayout
 * inside emailFieldsLayout whose first child is the edit text, and both hasAnyText and
 * validateAndCollect rely on that layout. Each row's text watcher tells OnBoardingActivity whether
 * any row has text. The add button appends a row only after validateAndCollect accepts every
 * existing row. validateAndCollect rebuilds the emails list and hands it to the activity on each
 * call.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.callbacks.ActivityCallbacks;
import app.helpers.CommonHelper;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.OnBoardingActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

import java.util.ArrayList;

public class EmailFieldsFragment extends Fragment {

    public static final int DEFAULT_MODE = 0;
    View rootView;
    ActivityCallbacks callbacks;
    LatoEditText emailField;
    LatoTextView hintText, addBtn;
    LinearLayout emailFieldsLayout;
    /**
     * Rebuilt on each validateAndCollect call; it holds the valid addresses, or nothing after a
     * failed check.
     */
    ArrayList emails;


    @SuppressLint("ValidFragment")
    public EmailFieldsFragment(ActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.email_fields_layout, container, false);
        emailField = rootView.findViewById(R.id.email_field);
        hintText = rootView.findViewById(R.id.hint);
        addBtn = rootView.findViewById(R.id.add);
        emailFieldsLayout = rootView.findViewById(R.id.email_fields);
        final RelativeLayout hintRelative = rootView.findViewById(R.id.hint_relative_layout);
        ScrollView scrollView = rootView.findViewById(R.id.scroll_view);
        emails = new ArrayList();

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false counts empty rows as invalid, so a row is added only when every
                // existing row holds a valid email.
                if (validateAndCollect(false)){
                    RelativeLayout layout = (RelativeLayout) View.inflate(getContext(),R.layout.email_field_extra,null);
                    LatoEditText emailField = layout.findViewById(R.id.email_field);
                    LatoTextView hintText =  layout.findViewById(R.id.hint);
                    // A new row starts with the normal background and a visible hint label instead
                    // of placeholder text.
                    emailField.setBackground(getResources().getDrawable(R.drawable.onboarding_edit_text_background));
                    emailField.setHint("");
                    hintText.setVisibility(View.VISIBLE);
                    emailField.addTextChangedListener(new EmailFieldWatcher(EmailFieldsFragment.this));
                    // Rows are appended at the end, so layout order is the order in which emails
                    // are collected.
                    emailFieldsLayout.addView(layout);
                }
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (hasAnyText(EmailFieldsFragment.this)){
                    ((OnBoardingActivity)getActivity()).setLoading(false);
                }else {
                    ((OnBoardingActivity)getActivity()).setLoading(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailField.setOnFocusChangeListener(new EditTextFocusListener(this,1));
        return rootView;
    }

    /**
     * Returns true at the first row whose trimmed text is non-empty. No rows, or only whitespace
     * rows, give false.
     */
    static boolean hasAnyText(EmailFieldsFragment fragment){
        boolean anyText = false;
        for (int i=0; i<fragment.emailFieldsLayout.getChildCount(); i++){
            // Assumes child 0 of every row is the edit text.
            LatoEditText emailField = (LatoEditText) ((RelativeLayout)fragment.emailFieldsLayout.getChildAt(i)).getChildAt(0);
            if (!emailField.getText().toString().trim().equals("")){
                anyText = true;
                break;
            }
        }

        return anyText;
    }

    /**
     * With showError true, the message depends on content: an empty field asks for an address, and
     * anything else is reported as invalid. With showError false, only the background is restored.
     */
    private void setFieldError (LatoEditText emailField,boolean showError){
        if (showError) {
            emailField.setBackground(getResources().getDrawable(R.drawable.error_edit_box));
            if (emailField.getText().toString().equals("")){
                emailField.setError("Please enter email address");
            }else {
                emailField.setError("Invalid Email");
            }

        } else {
            emailField.setBackground(getResources().getDrawable(R.drawable.onboarding_edit_text_background));
        }

    }

    public final boolean validateAndCollect(boolean submitting) {
        boolean emailsFound = false;
        int size = emailFieldsLayout.getChildCount();
        new CommonHelper();
        emails.clear();
        for (int i = 0; i < size; i++) {
            LatoEditText emailField = (LatoEditText) ((RelativeLayout)emailFieldsLayout.getChildAt(i)).getChildAt(0);
            if (!emailField.getText().toString().equals("") && CommonHelper.isValidEmail(emailField.getText().toString())) {
                emails.add(emailField.getText().toString());
                setFieldError(emailField,false);
                emailsFound = true;
            } else {
                // Empty fields are skipped only when submitting
                if (submitting && emailField.getText().toString().equals("")){
                    continue;
                }
                emails.clear();
                setFieldError(emailField, true);
                emailsFound = false;
                break;
            }

        }
        ((OnBoardingActivity) (callbacks != null ? callbacks : getActivity())).setInviteEmails(emails);
        // True only if at least one valid address was found and no invalid row stopped the loop;
        // when submitting, all-empty rows give false.
        return emailsFound;
    }

    public EmailFieldsFragment() {
    }
}
