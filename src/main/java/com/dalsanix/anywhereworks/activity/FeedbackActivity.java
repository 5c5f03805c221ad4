/*
 * Collects free-text feedback and sends it to the backend together with device, user and app
 * details. A click first rejects blank text and a missing network, then logs an analytics event
 * and starts FeedbackSendTask. That task builds an HTML report with buildFeedbackReport, wraps it
 * in a JSON payload of values from shared preferences, and posts it with the stored access token.
 * A success reply shows a toast, starts TrackUserInfoTask to record an IN_APP_FEEDBACK event, and
 * closes the screen with a slide-down animation; any other outcome shows an error toast and leaves
 * the screen open. Every part reads the prefs field that onCreate sets.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.voiceclientsdk.AppConfig;

import app.api.AnywhereWorksRequests;
import app.config2.ServiceRegistry;
import app.helpers.DialogHelper;
import app.helpers.EventTracker;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {

    AppCompatImageView closeButton;
    LatoEditText feedbackText;
    LatoTextView submitButton;
    /**
     * Set in onCreate and read by both tasks and by buildFeedbackReport for names, ids, brand and
     * the access token.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        closeButton = findViewById(R.id.closeButton);
        feedbackText = findViewById(R.id.feedback_text);
        submitButton = findViewById(R.id.submitButton);

        feedbackText.requestFocus();

        prefs = new PreferenceHelper(this).getPreferences();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first test catches an empty field and the second catches whitespace only.
                // Since an empty string also trims to empty, the trimmed test alone decides: "   "
                // trims to "" and shows the toast.
                if (feedbackText.getText().toString().equalsIgnoreCase("") || feedbackText.getText().toString().trim().equals("")){
                    DialogHelper.showToast( FeedbackActivity.this, "Enter some text");
                }else{
                    boolean isNetworkAvailable = false;

                    // getActiveNetworkInfo returns null when there is no default network, so the
                    // null test must come before isConnected. The return stops the analytics event
                    // and the task from starting.
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    isNetworkAvailable = activeNetwork != null && activeNetwork.isConnected();

                    if (!isNetworkAvailable) {
                        DialogHelper.showToast( FeedbackActivity.this, "There is no internet connection");
                        return;
                    }

                    // The event is tracked before the send starts, so it is logged even when the
                    // send later fails.
                    HashMap params = new EventTracker(FeedbackActivity.this).getEventProperties();

                    EventTracker myTracker = new EventTracker(FeedbackActivity.this);
                    myTracker.trackEvent("Branding Feedback",params);

                    // THREAD_POOL_EXECUTOR runs the task in parallel rather than on AsyncTask's
                    // serial default executor. Each click that passes the checks starts a new
                    // task.
                    new FeedbackSendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The same stay/slide_down pair is applied on back press and after a successful
                // send, so the screen leaves the same way on every path.
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /**
     * Runs the send. onPreExecute shows a dialog on the UI thread, doInBackground builds and posts
     * the payload and returns true only on a confirmed success, and onPostExecute closes the
     * dialog and reacts to the result.
     */
    final class FeedbackSendTask extends AsyncTask<Void, Void, Boolean> {

        String accountNumber;
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in a field so that onPostExecute can dismiss it.
            progressDialog = DialogHelper.showMessageDialog( FeedbackActivity.this,
                    "Sending...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // When selected_acc_type equals "All Accounts" (ignoring case), default_account_no is
            // sent instead. Otherwise the selected value itself is the account number, so "12345"
            // is sent as "12345". A missing key gives "".
            if( prefs.getString("selected_acc_type", "").equalsIgnoreCase( "All Accounts") )
                accountNumber = prefs.getString("default_account_no", "");
            else
                accountNumber = prefs.getString("selected_acc_type", "");

            try {

                new HttpHelper();

                StringBuilder feedbackReport = buildFeedbackReport(FeedbackActivity.this);

                JSONObject payload = new JSONObject();

                // The same report is sent under both feedBacktext and comments.
                payload.put("feedBacktext", feedbackReport);
                payload.put("comments", feedbackReport);
                payload.put("accountnumber", accountNumber);
                // The browser, OS, window and page fields are always sent as empty strings, and
                // source is fixed to "Android".
                payload.put("browsername", "");
                payload.put("browswerver", "");
                payload.put("os", "");
                payload.put("windowloc", "");
                payload.put("currentPage", "");
                payload.put("source", "Android");
                payload.put("firstName", prefs.getString("first_name", ""));
                payload.put("lastName", prefs.getString("last_name", ""));
                payload.put("brandTitle", getResources().getString(R.string.brand_name));
                payload.put("brandId", prefs.getString("brand_id", ""));
                payload.put("userLogin", prefs.getString("user_login", ""));
                payload.put("uniquePin", prefs.getString("asset_account_id", ""));
                payload.put("uploadedImagedata", "");

                Log.d("FeedbackActivity", "payload is " + payload.toString());

                new AnywhereWorksRequests();
                // Sends the payload string with the stored access token, or "" if none is saved.
                HttpHelper response = AnywhereWorksRequests.sendFeedback(payload.toString(), prefs.getString("fullAuth_accessToken",""));

                // Only status 200 with a JSON body whose "status" equals "success" (ignoring case)
                // returns true. A body without "status", or one that is not JSON, throws
                // JSONException and is caught below.
                if (response.getResponseStatusCode() == 200 ) {
                    JSONObject resultJson = new JSONObject(response.getResponseData());

                    if (resultJson.getString("status").equalsIgnoreCase("success"))
                        return true;
                    else
                        return false;

                }

            } catch (JSONException e) {
                // Each failure is reported through SentryLogger and becomes false, so
                // onPostExecute shows the error toast.
                int level = SentryLogger.SentryLevelInfo;
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                int level = SentryLogger.SentryLevelInfo;
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
                return false;
            }

            // Reached when the status code is not 200.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The isShowing check avoids dismissing a dialog that is no longer shown.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (success) {
                DialogHelper.showToast( FeedbackActivity.this, "Feedback sent successfully");

                // execute uses the serial default executor. The task keeps its reference to this
                // activity and still reads its prefs after finish below.
                new TrackUserInfoTask().execute();

                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
            else
                DialogHelper.showToast( FeedbackActivity.this, "Something went wrong");

        }

    }

    /**
     * Posts the IN_APP_FEEDBACK event and only logs the reply. Jackson's JsonProcessingException
     * is an IOException, so a failure to serialize the response lands in the same catch as a
     * network failure.
     */
    private final class TrackUserInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                new AnywhereWorksRequests();
                HttpHelper response = AnywhereWorksRequests.trackUserInfo(FeedbackActivity.this.buildTrackUserInfoPayload(),
                        prefs.getString("fullAuth_accessToken", ""), true);

                String value = new ObjectMapper().writeValueAsString(response);
                Log.d("FeedbackActivity", " TrackUserInfo HttpValue " + value);

                Log.d("FeedbackActivity", "TrackUserInfo Response " + response.getResponseData());
            } catch (IOException e) {
                int level = SentryLogger.SentryLevelInfo;
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Builds a body shaped {"projectId": ..., "userId": ..., "event": {"name":
     * "IN_APP_FEEDBACK"}}, with projectId looked up from the brand_id preference. If a step
     * throws, the keys put so far are still returned, for example {} when getLiveSupportId fails.
     */
    private String buildTrackUserInfoPayload() {

        JSONObject payload = new JSONObject();

        try {
            String brandId = prefs.getString("brand_id", "");
            JSONObject event = new JSONObject();
            event.put("name", "IN_APP_FEEDBACK");

            payload.put("projectId", ServiceRegistry.getLiveSupportId(brandId));
            payload.put("userId", prefs.getString("id", ""));
            payload.put("event", event);

            Log.d("FeedbackActivity", "TrackUserInfo payload " + payload.toString());

        } catch (Exception e) {
            int level = SentryLogger.SentryLevelInfo;
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }

        return payload.toString();
    }

    /**
     * Builds an HTML body that uses <br> for line breaks and <b> around each value. In order, it
     * holds the trimmed text, a device section, a user section and an application section. It
     * reads the given activity's feedbackText and prefs.
     */
    static StringBuilder buildFeedbackReport(FeedbackActivity feedbackActivity) {
        StringBuilder sb = new StringBuilder();

        sb.append(feedbackActivity.feedbackText.getText().toString().trim()+"<br><br>");

        sb.append("============ Device Info ============ <br>");

        // ANDROID_ID is the per-device identifier from Settings.Secure.
        String deviceId =  Settings.Secure.getString(feedbackActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        sb.append("Device ID      - <b>" + deviceId+"</b><br>");

        String device = Build.DEVICE;
        sb.append("Device       - <b>" + device+"</b><br>");

        String model = Build.MODEL;
        sb.append("Model       - <b>" + model+"</b><br>");

        sb.append("Android Sdk Release   - <b>" + android.os.Build.VERSION.RELEASE+"</b><br>");

        sb.append("Android Sdk Version   - <b>" +  android.os.Build.VERSION.SDK_INT+"</b><br><br>");

        sb.append("============ User Info ============ <br>");

        sb.append("Email Id  - <b>" + feedbackActivity.prefs.getString("user_login", "")+"</b><br>");

        sb.append("User Name  - <b>" + feedbackActivity.prefs.getString("first_name", "") +
                " " + feedbackActivity.prefs.getString("last_name", "")+"</b><br>");

        sb.append("User Id  - <b>" + feedbackActivity.prefs.getString("id", "")+"</b><br>");

        // The ID of the default time zone, such as "Europe/London".
        sb.append("TimeZone  - <b>" + Calendar.getInstance().getTimeZone().getID()+"</b><br>");

        sb.append("============ Application Info ============ <br>");

        try {
            // If the package lookup throws NameNotFoundException, the version and brand lines are
            // left out, and the report still returns with its header.
            PackageInfo pInfo = feedbackActivity.getPackageManager().getPackageInfo(feedbackActivity.getPackageName(), 0);
            String version = pInfo.versionName;

            sb.append("Application version  - <b>" + version+"</b><br>");
            // This line takes the brand from AppConfig and shows its app name from
            // ServiceRegistry, not the brand_id preference used in the JSON payload.
            sb.append("Brand ID  - <b>" +  ServiceRegistry.getAppName(new AppConfig(feedbackActivity).getBrandId())+"</b><br>");
        } catch (PackageManager.NameNotFoundException e) {
            int level = SentryLogger.SentryLevelInfo;
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return sb;
    }

}
