/*
 * Forwards one interaction by email: the user enters a recipient, a subject prefilled from the
 * intent, a message, and a switch that chooses whether client notes are included. Text watchers on
 * the email and message fields recolor the send button to show whether both are filled.
 * validateAndSend checks the form, the email format, the message and the network, then starts
 * ForwardEmailTask. That task posts a JSON body with the access token and asset account id. On
 * status 200 it stores the returned notes locally, flags the interaction in preferences, returns
 * RESULT_OK and finishes. A back press returns RESULT_NONE.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.InteractionNoteDao;
import com.dalsanix.anywhereworks.http.HttpHelper;

import app.api.AnywhereWorksRequests;
import app.helpers.AnalyticsTracker;
import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.ui.listeners.ActivityClickListener;
import app.ui.listeners.ToolbarClickListener;
import app.parsers.AccountResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardViaEmailActivity extends AppCompatActivity {

    /**
     * Same value as Activity.RESULT_CANCELED, which is 0.
     */
    public static final int RESULT_NONE = 0;

    private LatoEditText emailField;
    private LatoEditText subjectField;
    private LatoEditText messageField;
    private LatoTextView sendButton;
    private SwitchCompat includeNotesSwitch;

    SharedPreferences prefs;
    /**
     * Read from the "interactionID" extra and stays null when the intent carries no extras.
     * org.json removes a key whose value is put as null, so a null id leaves interactionId out of
     * the request.
     */
    String interactionId;

    CommonHelper emailValidator = new CommonHelper();
    DialogHelper dialogUtils = new DialogHelper();
    /**
     * Assigned in the ForwardEmailTask constructor, so it is null until the first task is created.
     * onPostExecute relies on that assignment.
     */
    AnalyticsTracker analyticsTracker;

    /**
     * Follows the switch. The task reads it when doInBackground runs, not when the task is
     * created.
     */
    private boolean includeClientNotes = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_via_email);

        emailField = findViewById(R.id.email_field);
        subjectField = findViewById(R.id.subject_field);
        messageField = findViewById(R.id.message_field);
        sendButton = findViewById(R.id.send_button);
        includeNotesSwitch = findViewById(R.id.include_notes_switch);

        prefs = new PreferenceHelper(this).getPreferences();

        emailField.requestFocus();

        findViewById(R.id.close_btn).setOnClickListener(new ActivityClickListener(this, 4));

        Intent intent = getIntent();

        // Without extras, interactionId stays null and the subject starts empty.
        if(intent.getExtras() != null) {
            interactionId = getIntent().getStringExtra("interactionID");
            getIntent().getStringExtra("label_id");
            String customerNumber = getIntent().getStringExtra("customer_name");

            // The customer_name extra becomes the editable subject.
            subjectField.setText(customerNumber);

        }

        sendButton.setOnClickListener(new ToolbarClickListener(this, 8));

        includeNotesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                includeClientNotes = isChecked;
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormValid())
                    sendButton.setTextColor(getResources().getColor(R.color.app_ThemeColor));
                else
                    sendButton.setTextColor(getResources().getColor(R.color.app_greyText));
            }
        });

        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the email watcher. The subject field has no watcher and never
                // affects the color.
                if (isFormValid())
                    sendButton.setTextColor(getResources().getColor(R.color.app_ThemeColor));
                else
                    sendButton.setTextColor(getResources().getColor(R.color.app_greyText));
            }
        });

    }

    /**
     * Public and static, taking the activity as a parameter. The checks run in order: form filled,
     * email non-empty after trimming, email format, message non-empty after trimming, then
     * network. The first failing check shows a toast and stops. If isFormValid is false, it
     * returns silently. A field of only spaces passes isFormValid but then trims to "", so the
     * user sees "Enter Email id".
     */
    public static void validateAndSend(ForwardViaEmailActivity forwardViaEmailActivity) {

        if (forwardViaEmailActivity.isFormValid()) {
            String email = forwardViaEmailActivity.emailField.getText().toString().trim();
            String feedback = forwardViaEmailActivity.messageField.getText().toString().trim();

            // Validate email
            if (TextUtils.isEmpty(email)) {
                DialogHelper.showToast(forwardViaEmailActivity, "Enter Email id");
            } else if (!forwardViaEmailActivity.emailValidator.isValidEmail(email)) {
                DialogHelper.showToast(forwardViaEmailActivity, "Invalid Email Id");
            } else {
                // Validate message
                if (TextUtils.isEmpty(feedback)) {
                    DialogHelper.showToast(forwardViaEmailActivity, "Enter Message");
                } else {
                    // Validate network connection
                    boolean isNetworkAvailable = false;

                    // The null test on getActiveNetworkInfo guards the no-network case before
                    // isConnected is called.
                    ConnectivityManager connectivityManager = (ConnectivityManager) forwardViaEmailActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    isNetworkAvailable = activeNetwork != null && activeNetwork.isConnected();

                    if (!isNetworkAvailable) {
                        DialogHelper.showToast(forwardViaEmailActivity, "There is no internet connection");
                    } else {
                        // The qualified new binds the inner task to that activity instance. The
                        // thread-pool executor runs it in parallel with other AsyncTasks.
                        forwardViaEmailActivity.new ForwardEmailTask(email, feedback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    }

    /**
     * Checks the raw, untrimmed text, so any character, including a space, counts as filled.
     */
    private boolean isFormValid() {
        return !(emailField.getText().toString().isEmpty() || messageField.getText().toString().isEmpty());
    }

    /**
     * Builds and posts the forward request, stores the returned notes, and reports the outcome
     * through a toast, an analytics event and the activity result.
     */
    private final class ForwardEmailTask extends AsyncTask<Void, Void, Boolean> {

        String email;
        String feedback;

        Dialog progressDialog;

        public ForwardEmailTask(String email, String feedback) {
            // Runs on the caller's thread when validateAndSend creates the task and sets the outer
            // analyticsTracker used in onPostExecute.
            analyticsTracker = AnalyticsTracker.getInstance(ForwardViaEmailActivity.this);
            this.email = email;
            this.feedback = feedback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = dialogUtils.showMessageDialog(ForwardViaEmailActivity.this, "Forwarding via Email...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                // Builds a body shaped {"brandId", "interactions": [{"interactionId",
                // "includeClientNotes"}], "email": [recipient], "feedback", "subject",
                // "senderInfo": {"firstName", "lastName", "Email"}}.
                JSONObject bodyJson = new JSONObject();
                String brandId = prefs.getString("brand_id", "");
                bodyJson.put("brandId", brandId);

                JSONObject interactionJson = new JSONObject();
                interactionJson.put("interactionId", interactionId);
                interactionJson.put("includeClientNotes", includeClientNotes);

                JSONArray interactions = new JSONArray();
                interactions.put(interactionJson);
                bodyJson.put("interactions", interactions);

                // The single recipient is wrapped in a one-element JSONArray, since "email" is
                // sent as an array.
                JSONArray emails = new JSONArray(Collections.singletonList(email));
                bodyJson.put("email", emails);

                bodyJson.put("feedback", feedback);

                // The subject is read from the field when the task runs, trimmed.
                bodyJson.put("subject", subjectField.getText().toString().trim());

                JSONObject senderInfo = new JSONObject();
                senderInfo.put("firstName", prefs.getString("first_name", ""));
                senderInfo.put("lastName", prefs.getString("last_name", ""));
                senderInfo.put("Email", prefs.getString("user_login", ""));
                bodyJson.put("senderInfo", senderInfo);

                new AnywhereWorksRequests();
                // Argument order is access token, then asset account id, then body; each
                // preference falls back to "".
                HttpHelper response = AnywhereWorksRequests.sendForwardEmail(prefs.getString("fullAuth_accessToken", ""),
                        prefs.getString("asset_account_id", ""), bodyJson.toString());

                // Only status 200 counts as success. The body must hold a "data" array, which is
                // parsed as notes for this interaction. A missing "data" throws JSONException and
                // is caught below.
                if (response.getResponseStatusCode() == 200) {
                    JSONObject jsonResponse = new JSONObject(response.getResponseData());
                    new ObjectMapper();
                    JSONArray jsonArray = jsonResponse.getJSONArray("data");
                    ArrayList noteList = AccountResponseParser.parseNotes(interactionId, jsonArray);

                    InteractionNoteDao noteDatabase = new InteractionNoteDao(ForwardViaEmailActivity.this);
                    // The parsed notes go into the local interaction note table before the flags
                    // are set.
                    noteDatabase.insertInteractionNotes(noteList);

                    // Marks that notes were added and records which interaction was updated
                    // locally. apply writes asynchronously.
                    prefs.edit()
                            .putBoolean("is_note_added", true)
                            .putString("LOCALLY_UPDATED_INTERACTION_ID", interactionId)
                            .apply();

                    return true;
                }

            } catch (JSONException e) {
                int level = SentryLogger.SentryLevelInfo;
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            } catch (IOException e) {
                int level = SentryLogger.SentryLevelInfo;
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            } catch (Exception e) {
                int level = SentryLogger.SentryLevelInfo;
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }

            // Reached for any non-200 status and after any caught exception.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (success) {
                dialogUtils.showToast(ForwardViaEmailActivity.this, "Email Forwarded Successfully");
                analyticsTracker.logEvent("Forward Message Email", "From Message Detail", "Success");
                // Reports success to the activity that started this one before closing.
                setResult(RESULT_OK);
                finish();
            } else {
                dialogUtils.showToast(ForwardViaEmailActivity.this, "Something went wrong");
                analyticsTracker.logEvent("Forward Message Email", "From Message Detail", "Failure");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. This method finishes the activity itself, returns
        // RESULT_NONE (0) and uses the slide-down exit.
        emailField.clearFocus();
        setResult(RESULT_NONE);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
