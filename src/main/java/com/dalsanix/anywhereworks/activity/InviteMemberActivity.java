/*
 * Invites one person by e-mail, either through the account signup API or, when the second tab is
 * chosen, through the vendor invite endpoint. Tab clicks only recolor the labels, swap the check
 * marks and set useBrandApi, which InviteTask reads later on its background thread. The invite
 * button validates the inputs, checks connectivity and starts InviteTask on the thread pool.
 * InviteTask shows a non-cancelable progress dialog, sends the request, then dismisses the dialog
 * and reports the server's first invitation or error message as a toast, finishing the activity on
 * status 200 or 400.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.api.AwApiClient;
import app.config2.Endpoints;
import app.helpers.CommonHelper;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.helpers.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringChecks;

public class InviteMemberActivity extends FragmentActivity {
    SharedPreferences prefs;
    EditText emailInput;
    EditText userNameInput;
    LinearLayout firstTabLayout;
    LinearLayout secondTabLayout;
    AppCompatImageView backButton;
    AppCompatImageView firstTabCheck;
    AppCompatImageView secondTabCheck;
    TextView firstTabText;
    TextView secondTabText;
    Button inviteButton;
    CommonHelper messageSender;
    /**
     * False until the second tab is tapped; it selects the endpoint in InviteTask.doInBackground.
     * It is written on the main thread and read on the worker thread.
     */
    boolean useBrandApi = false;
    /**
     * Loaded from preferences in onCreate and sent only on the signup path.
     */
    String brandId = "";
    /**
     * Jackson mapper that turns the e-mail set or the payload map into the request JSON.
     */
    ObjectMapper mapper;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558469);
        userNameInput = findViewById(2131363740);
        emailInput = findViewById(2131363731);
        secondTabLayout = findViewById(2131362728);
        firstTabLayout = findViewById(2131362899);
        backButton = findViewById(2131362213);
        firstTabCheck = findViewById(2131362901);
        secondTabCheck = findViewById(2131362729);
        inviteButton = findViewById(2131362792);
        firstTabText = findViewById(2131362902);
        secondTabText = findViewById(2131362730);
        messageSender = new CommonHelper();
        prefs = new PreferenceHelper(this).getPreferences();
        mapper = new ObjectMapper();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        brandId = prefs.getString("brand_id", "");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = InviteMemberActivity.this;
                activity.finish();
                activity.overridePendingTransition(2130772019, 2130772025);
            }
        });
        firstTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped tab gets the first color resource and the other tab the second; the
                // second tab's listener swaps the same pair.
                firstTabText.setTextColor(getResources().getColor(2131100506));
                secondTabText.setTextColor(getResources().getColor(2131100510));
                firstTabCheck.setVisibility(View.VISIBLE);
                secondTabCheck.setVisibility(View.GONE);
                useBrandApi = false;
            }
        });
        secondTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondTabText.setTextColor(getResources().getColor(2131100506));
                firstTabText.setTextColor(getResources().getColor(2131100510));
                secondTabCheck.setVisibility(View.VISIBLE);
                firstTabCheck.setVisibility(View.GONE);
                useBrandApi = true;
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both inputs are trimmed, so whitespace-only values count as empty. Checks run in
                // the order name, e-mail presence, e-mail format, then connectivity, and only the
                // first failing check shows a toast.
                String emailId = emailInput.getText().toString().trim();
                String userName = userNameInput.getText().toString().trim();
                if (userName.isEmpty()) {
                    Toast.makeText(InviteMemberActivity.this, "User Name Should not be empty", Toast.LENGTH_SHORT).show();
                } else if (emailId.isEmpty()) {
                    Toast.makeText(InviteMemberActivity.this, "Email Should not be empty", Toast.LENGTH_SHORT).show();
                } else if (!messageSender.isValidEmail(emailId)) {
                    Toast.makeText(InviteMemberActivity.this, "Please Enter a valid email ", Toast.LENGTH_SHORT).show();
                    // Places the cursor at the trimmed length, which is the end of the field
                    // unless the text has trailing spaces.
                    emailInput.setSelection(emailId.length());
                } else {
                    NetworkInfo netInfo = ((ConnectivityManager) InviteMemberActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    boolean isConnectionAvailable = netInfo != null && netInfo.isConnected();
                    if (!isConnectionAvailable) {
                        Toast.makeText(InviteMemberActivity.this, "No Internet Available.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Runs on the shared thread pool rather than the default serial executor,
                        // so it does not wait behind other AsyncTasks.
                        new InviteTask(emailId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(2130772019, 2130772025);
    }

    final class InviteTask extends AsyncTask<Void, Void, HttpHelper> {
        Dialog progressDialog;
        String email;

        public InviteTask(String email) {
            this.email = email;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.showMessageDialog(InviteMemberActivity.this, "Authenticating... ");
            // Non-cancelable, so the user cannot dismiss it while the request is running;
            // onPostExecute dismisses it before handling any result.
            progressDialog.setCancelable(false);
        }

        @Override
        protected final HttpHelper doInBackground(Void... voids) {
            HttpHelper response = null;
            try {
                HashSet emails = new HashSet();
                emails.add(email);
                Map<String, Object> payload = new HashMap<>();
                payload.put("emails", emails);
                if (useBrandApi) {
                    // The brand endpoint takes the bare set of e-mails as its body
                    String accessToken = prefs.getString("fullAuth_accessToken", "");
                    String bodyData = mapper.writeValueAsString(emails);
                    HttpHelper requestHelper = new HttpHelper();
                    requestHelper.setURL(Endpoints.inviteVendorUrl);
                    requestHelper.setRequestMethod(HttpMethod.POST);
                    requestHelper.setPayload(bodyData);
                    HashMap<String, String> header = new HashMap<>();
                    header.put("Authorization", "Bearer " + accessToken);
                    header.put("Content-Type", "application/json");
                    requestHelper.setHeaders(header);
                    response = HttpConnectionUtil.sendRequest(requestHelper);

                } else {
                    // The signup path passes the stored token, account id and brand id to
                    // AwApiClient together with the wrapped payload.
                    response = AwApiClient.signupAccount(prefs.getString("fullAuth_accessToken", ""), prefs.getString("account_id", ""), mapper.writeValueAsString(payload), brandId);
                }
            } catch (IOException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected final void onPostExecute(HttpHelper response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            try {
                if (response != null) {
                    Log.d("InviteMemberActivity", " response " + response.getResponseStatusCode());
                    // The body is parsed before the status is checked, so a non-JSON body on any
                    // status throws here and goes to the catch with no toast and no finish.
                    JSONObject jsonObject = new JSONObject(response.getResponseData());
                    if (response.getResponseStatusCode() == 200) {
                        // Sets the exit animation before the finish call below.
                        overridePendingTransition(2130772019, 2130772025);
                        // On 200 the toast shows the first invitation's msg, normalized, or a
                        // default success text. If data, invitations or the first entry is
                        // missing, no toast is shown but the activity still finishes.
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            JSONArray invitations = data.optJSONArray("invitations");
                            if (invitations != null) {
                                JSONObject obj = invitations.optJSONObject(0);
                                if (obj != null) {
                                    String msg = obj.optString("msg");
                                    if (!TextUtils.isEmpty(msg)) {
                                        DialogHelper.showToast(InviteMemberActivity.this, StringChecks.normalize(msg));
                                    } else {
                                        DialogHelper.showToast(InviteMemberActivity.this, "Successfully Invited");
                                    }
                                }
                            }
                        }
                        finish();
                    } else if (response.getResponseStatusCode() == 400) {
                        // On 400 the first error's message is shown. A missing first entry or an
                        // empty message shows nothing, while a missing errors array shows a
                        // generic text, and the activity finishes in all these cases.
                        JSONArray error = jsonObject.optJSONArray("errors");
                        if (error != null) {
                            JSONObject errObj = error.optJSONObject(0);
                            if (errObj != null) {
                                String msg = errObj.optString("message");
                                if (!TextUtils.isEmpty(msg)) {
                                    DialogHelper.showToast(InviteMemberActivity.this, StringChecks.normalize(msg));
                                }
                            }
                        } else {
                            DialogHelper.showToast(InviteMemberActivity.this, "Unable to invite.");
                        }
                        finish();
                    } else {
                        // Any other status keeps the activity open, so the inputs stay filled for
                        // another try.
                        DialogHelper.showToast(InviteMemberActivity.this, "Some Error Occurred");
                    }
                }
            } catch (JSONException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
        }
    }
}
