/*
 * Runs a three-page signup wizard in a ViewPager: page 0 checks a space name, page 1 registers the
 * contact and account, and page 2 sends invites and logs in. Input arrives through setSpaceName,
 * setName and setInviteEmails, which set canProceed and refresh the forward button icon; a click
 * on that button then dispatches on currentPage. SpaceCheckTask moves to page 1 on success,
 * SignupTask stores accountId and moves to page 2, and page 2 runs InviteTask and LoginTask in
 * parallel, both using the userId, accountId and serviceToken gathered earlier. LoginTask fetches
 * an auth token, downloads and stores the current user, then opens either the two-factor screen or
 * the setup-done screen. Swiping and the back button are disabled, so only the tasks'
 * setCurrentItem calls change pages.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.FullAuthToken;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.service.InitialSyncService;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ui.InputFieldFragment;
import app.ui.OnBoardingFormFragment;
import app.ui.EmailFieldsFragment;
import app.adapter.FragmentListPagerAdapter;
import app.callbacks.ActivityCallbacks;
import app.api.AwApiClient;
import auth.AuthHeaders;
import app.config2.Endpoints;
import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.helpers.EventTracker;
import app.helpers.FullAuthHelper;
import app.helpers.ModuleStore;
import app.helpers.NetworkUtil;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnBoardingActivity extends FragmentActivity implements ActivityCallbacks {

    /**
     * Values read from the launching intent, plus accountId, which stays null until SignupTask
     * succeeds; the later tasks send these to the server.
     */
    String email, serviceToken, signupType, passwordOrToken, userId, accountId;

    /**
     * True only when the intent type is "google"; it picks which extra fills passwordOrToken,
     * which password SignupTask sends and what LoginTask stores as the access token.
     */
    boolean socialSignup = false;
    /**
     * Gates the forward button: while false a click does nothing. The input setters set it, and
     * SpaceCheckTask and SignupTask reset it when they finish.
     */
    boolean canProceed = false;

    ViewPager viewPager;

    InputFieldFragment firstFragment;
    OnBoardingFormFragment secondFragment;
    EmailFieldsFragment thirdFragment;
    ArrayList<Fragment> fragments = new ArrayList<>();
    FragmentListPagerAdapter pagerAdapter;

    ArrayList<String> inviteEmails;

    ImageView nextButton, stepIcon;
    /**
     * Page index the forward button dispatches on, kept current by onPageScrolled.
     */
    int currentPage = 0;

    /**
     * These start empty so the length checks in setName, setSpaceName and the click handler never
     * meet null before the fragments report input.
     */
    String spaceName = "";
    String firstName = "";
    String lastName = "";

    LatoTextView loadingText;
    NetworkUtil networkUtil;
    EventTracker analyticsTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_activity);

        viewPager = findViewById(R.id.viewPager);
        nextButton = findViewById(R.id.action_button);
        stepIcon = findViewById(R.id.step_image);
        loadingText = findViewById(R.id.action_text);

        networkUtil = new NetworkUtil();

        DialogHelper dialogHelper = new DialogHelper();

        analyticsTracker = new EventTracker(this);

        FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        // A missing extra falls back to an empty string rather than null.
        email = intent.getExtras().getString("email", "");
        serviceToken = intent.getExtras().getString("service_token", "");
        signupType = intent.getExtras().getString("type", "");
        userId = intent.getExtras().getString("user_id", "");

        // A Google signup uses the token extra as its credential; any other type uses the typed
        // password.
        if ("google".equals(signupType)) {
            passwordOrToken = intent.getExtras().getString("g_token", "");
            socialSignup = true;
        } else {
            passwordOrToken = intent.getExtras().getString("password", "");
            socialSignup = false;
        }

        Log.i("OnBoardingActivity", "The mEmail is : " + email);
        Log.i("OnBoardingActivity", "The mSignupType is : " + signupType);
        Log.i("OnBoardingActivity", "The mUserId is : " + userId);

        firstFragment = new InputFieldFragment(this);
        secondFragment = new OnBoardingFormFragment(this);
        thirdFragment = new EmailFieldsFragment(this);

        // List order fixes the page indexes (0 space name, 1 signup form, 2 invite emails), which
        // the click switch and every setCurrentItem call rely on.
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        // With a limit of 3 and only three pages, all fragments stay alive, so values entered on
        // one page survive moving to the next.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg0 is the first visible page during a scroll, so after a smooth scroll from 0
                // to 1 the final callback leaves currentPage at 1.
                currentPage = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Consuming every touch stops the user from swiping between pages; the pager only moves
        // through setCurrentItem in the task callbacks.
        viewPager.setOnTouchListener(new NoOpTouchListener());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While canProceed is false the click is ignored entirely, with no error shown.
                if (canProceed) {
                    switch (currentPage) {
                        case 0:
                            // Example: "abc" passes setSpaceName's pattern (3 characters) and
                            // enables the button, but this check still rejects it because it needs
                            // at least 4.
                            if (spaceName.length() < 4) {
                                firstFragment.showError("At least 4 characters");
                            }else {
                                // When offline, a click only shows a toast; canProceed is left as
                                // it is, so the user can click again once connected.
                                if (!networkUtil.isConnected(OnBoardingActivity.this)) {

                                    DialogHelper.showToast(OnBoardingActivity.this, "There is no internet connection");

                                } else {
                                    firstFragment.resetBackground();
                                    // The availability check runs off the main thread, and its
                                    // result decides whether the pager moves to page 1.
                                    new SpaceCheckTask().execute();
                                }
                            }
                            break;
                        case 1:
                            if (!networkUtil.isConnected(OnBoardingActivity.this)) {

                                DialogHelper.showToast(OnBoardingActivity.this, "There is no internet connection");

                            } else {
                                // Registers the contact and account; only a successful reply moves
                                // the pager to page 2.
                                new SignupTask().execute();
                            }
                            break;
                        case 2:
                            if (!networkUtil.isConnected(OnBoardingActivity.this)) {

                                DialogHelper.showToast(OnBoardingActivity.this, "There is no internet connection");

                            } else {
                                // Both tasks start only when the invite page validates. They run
                                // in parallel on the thread pool, so the invite request and the
                                // login do not wait for each other, and InviteTask takes the
                                // inviteEmails list as it is at this moment.
                                if (thirdFragment.validateAndCollect(true)) {
                                    new InviteTask(inviteEmails).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                            break;
                    }
                }
            }
        });

        // Tapping the loading text skips straight to NavigationActivity and finishes this activity
        // together with those below it that share its affinity.
        loadingText.setOnClickListener( v-> {
            startActivity(new Intent(OnBoardingActivity.this, NavigationActivity.class));
            finishAffinity();
        });
    }

    /**
     * Stores the list reference as given. InviteTask keeps the list that is set when the page-2
     * click happens, while ReInviteTask reads this field when it runs.
     */
    public void setInviteEmails(ArrayList<String> emailList) {
        inviteEmails = emailList;
    }

    /**
     * Example: a first name "A" (length 1) leaves canProceed false, while "Al" sets it true. The
     * last name has no effect on canProceed.
     */
    public void setName(String fName, String lName) {
        firstName = fName;
        lastName = lName;

        if (firstName.length() > 1) {
            canProceed = true;
        } else {
            canProceed = false;
        }

        updateNextButton();

    }

    public void setSpaceName(String name) {
        spaceName = name;

        // An empty name disables the button without showing an error.
        if (spaceName.equals("")) {
            canProceed = false;
        } else {
            CommonHelper commonHelper = new CommonHelper();
            String s = spaceName.toLowerCase();
            // The pattern needs a letter or digit first, then 2 to 30 letters, digits or hyphens,
            // so 3 to 31 characters in all; lowercasing and CASE_INSENSITIVE both make case
            // irrelevant.
            Pattern p = Pattern.compile("^[a-z0-9][a-z0-9-]{2,30}$", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(s);
            // The error only appears past 3 characters. Example: "a_" fails the pattern but still
            // sets canProceed true, and it is then caught by the 4-character check on click;
            // "ab_c" shows the error and disables the button.
            if (!m.matches() && spaceName.length() > 3) {
                firstFragment.showError("Space name would allow only alphabets and numbers");
                canProceed = false;
            } else {
                canProceed = true;
            }

        }

        updateNextButton();
    }

    /**
     * Shows either the forward button or the loading text, never both at once.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            nextButton.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the icon; the click handler checks canProceed again itself.
     */
    public void updateNextButton() {
        if (canProceed) {
            nextButton.setImageResource(R.drawable.ic_forward);
        } else {

            nextButton.setImageResource(R.drawable.ic_forward_inactive);
        }
    }

    /*sending signup info to server*/
    final class SignupTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute.
         */
        Dialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.showMessageDialog(OnBoardingActivity.this, "Processing... ");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false unless the server replies with 200 or 201 and ok is true; a JSON error
            // is reported and also gives false.
            Boolean registered = false;

            try {
                JSONObject contactJSON = new JSONObject();
                contactJSON.put("id", userId);
                contactJSON.put("firstName", firstName);
                contactJSON.put("lastName", lastName);
                // A social signup sends a fixed password value in place of the Google token.
                contactJSON.put("password", socialSignup ? "YOUR_SOCIAL_SIGNUP_PASSWORD" : passwordOrToken);
                JSONObject accountJSON = new JSONObject();
                accountJSON.put("name", spaceName);
                // The subdomain is the lowercased space name; SpaceCheckTask checked the trimmed,
                // lowercased form.
                accountJSON.put("subDomain", spaceName.toLowerCase());

                JSONObject requestJSON = new JSONObject();
                requestJSON.put("contact", contactJSON);
                requestJSON.put("account", accountJSON);
                requestJSON.put("brandId", "YOUR_BRAND_ID");
                requestJSON.put("skillSetId", "b02ca930-00c5-4837-9d57-fffc2e28dc90");
                requestJSON.put("social_signup", socialSignup);

                // Runs on the background thread and is authorised with the serviceToken from the
                // intent.
                HttpHelper response = AwApiClient.postJson(requestJSON.toString(), serviceToken);

                Log.i("OnBoardingActivity", "The response is code : " + response.getResponseStatusCode());
                Log.i("OnBoardingActivity", "The response is : " + response.getResponseData());

                // Both 200 and 201 count, but only when the body also carries ok true.
                if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
                    JSONObject responseJSON = new JSONObject(response.getResponseData());

                    if (responseJSON.getBoolean("ok")) {
                        // accountId is kept for the invite and login tasks. A reply without
                        // data.account.id throws JSONException before registered is set, so the
                        // result stays false.
                        accountId = responseJSON.getJSONObject("data").getJSONObject("account").getString("id");
                        registered = true;
                    }

                }

            } catch (JSONException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }

            return registered;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On success the pager moves to the invite page and the loading text replaces the
            // forward button; on failure the error shows on the space-name fragment.
            if (result) {

                viewPager.setCurrentItem(2, true);
                stepIcon.setImageResource(R.drawable.ic_email);
                setLoading(true);

                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("Email", email);
                eventProperties.put("User Id ", userId);
                analyticsTracker.trackEvent("SignUp Completed", eventProperties);

            } else {
                firstFragment.showError("Something went wrong");
            }
            // canProceed is turned on for both outcomes, so a failed signup can be sent again from
            // the same page.
            canProceed = true;
            updateNextButton();
        }
    }

    final class LoginTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;
        /**
         * Read again in onPostExecute to choose the two-factor screen or setup; whenever the task
         * returns true it is not null.
         */
        FullAuthToken authToken;
        String errorMessage = "";
        HttpHelper response = new HttpHelper();

        /**
         * Runs on the UI thread when the task is created. A social signup stores the Google token
         * as the access token, while any other signup clears it. commit writes synchronously, so
         * the value is saved before the task executes.
         */
        LoginTask() {
            new PreferenceHelper(OnBoardingActivity.this).getPreferences().edit()
                    .putString("fullAuth_accessToken", socialSignup ? passwordOrToken : "")
                    .commit();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.showMessageDialog(OnBoardingActivity.this, "Processing... ");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean loggedIn = false;

            FullAuthHelper fullAuthHelper = new FullAuthHelper();
            authToken = fullAuthHelper.fetchAccessToken(OnBoardingActivity.this, signupType, passwordOrToken, email, passwordOrToken);

            try {
                // With multi-factor auth on, the task stops here with success, so onPostExecute
                // opens TwoFactorAuthActivity; contact setup and the user download are skipped.
                if (authToken != null && authToken.isMfaEnabled()) {
                    return true;
                }

                // A null token or an empty token string ends the task with "Not a Valid User".
                if (authToken == null || authToken.getToken().isEmpty()) {
                    errorMessage = "Not a Valid User";
                    return false;
                }

                // Runs before the user download and uses the accountId stored by SignupTask.
                AwApiClient.setupContact(userId, accountId, serviceToken);

                String authAccessToken = authToken.getToken();

                HttpHelper httpHelper = new HttpHelper();
                // The current user is fetched with the newly obtained bearer token, not the
                // service token.
                httpHelper.setURL(Endpoints.currentUserUrl);
                httpHelper.setRequestMethod(HttpMethod.GET);
                final HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + authAccessToken);
                headers.put("Content-Type", "application/json");
                httpHelper.setHeaders(headers);

                // Any exception from sending falls into the outer catch and reports "Login doesn't
                // exist".
                response = HttpConnectionUtil.sendRequest(httpHelper);
                // Only HTTP 200 goes on; any other status ends with "Login doesn't exist".
                if (response.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        JSONObject jsonObject = new JSONObject(response.getResponseData());
                        boolean ok = jsonObject.getBoolean("ok");
                        if (ok) {
                            JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                            String contactStr = dataJson.getString("user");
                            // Jackson maps the user JSON onto Contact; a mapping failure is caught
                            // by the generic catch below and reported as "Not a Valid User".
                            Contact contact = mapper.readValue(contactStr, Contact.class);

                            ArrayList<Contact> contacts = new ArrayList<>();
                            contacts.add(contact);

                            // The signed-in user is written to the local contact table before the
                            // preferences are filled.
                            new ContactTable(OnBoardingActivity.this).insertContacts(contacts);

                            {
                                // The file access token request reuses the same bearer token. A
                                // non-200 reply or ok false just skips this block, while a parse
                                // error inside it fails the whole login through the catch below.
                                String gd = authToken.getToken();
                                String authToken = gd;

                                HttpHelper fas = new HttpHelper();
                                fas.setURL(Endpoints.fileAuthTokenUrl);
                                fas.setRequestMethod(HttpMethod.GET);
                                final HashMap<String, String> headers2 = new HashMap<>();
                                headers2.put("Authorization", "Bearer " + authToken);
                                fas.setHeaders(headers2);

                                HttpHelper fasResponse = HttpConnectionUtil.sendRequest(fas);
                                if (fasResponse.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                                    JSONObject fasObject = new JSONObject(fasResponse.getResponseData());
                                    if (fasObject.getBoolean("ok")) {
                                        PreferenceHelper preferenceHelper = new PreferenceHelper(OnBoardingActivity.this);
                                        // saveUser writes the profile from the raw JSON, including
                                        // photo URL handling and the brand id; the map built after
                                        // this block saves several of the same keys again from the
                                        // Contact object.
                                        saveUser(OnBoardingActivity.this, jsonObject.getJSONObject("data").getJSONObject("user"), preferenceHelper, OnBoardingActivity.this);
                                        //store fas token
                                        preferenceHelper.putString(fasObject.getJSONObject("data").getString("authToken"), "file_access_token");
                                    }
                                }
                            }
                            //saving user details in local storage
                            PreferenceHelper preferenceHelper = new PreferenceHelper(OnBoardingActivity.this);
                            HashMap<String, Object> userData = new HashMap<>();
                            userData.put("id", contact.getId());
                            userData.put("user_login", contact.getLogin());
                            userData.put("first_name", contact.getFirstName());
                            userData.put("last_name", contact.getLastName());
                            userData.put("photo_id", contact.getPhotoID());
                            userData.put("account_id", contact.getAccountId());
                            userData.put("asset_account_id", contact.getAccountId());
                            TimeHelper timeHelper = new TimeHelper(OnBoardingActivity.this);
                            long serverNanoTime = timeHelper.getServerTime();
                            // Both sync times start at the same server time from TimeHelper.
                            userData.put("aw_last_sync_time", serverNanoTime);
                            userData.put("customer_sync_time", serverNanoTime);
                            userData.put("user_logged_in", true);
                            preferenceHelper.saveValues(userData);

                            // A new signup starts with the chat module on and the inbox module
                            // off.
                            ModuleJDO moduleJDO = new ModuleJDO();
                            moduleJDO.setChatModule(true);
                            moduleJDO.setInboxModule(false);
                            (new ModuleStore(OnBoardingActivity.this)).saveModules(moduleJDO);
                            loggedIn = true;
                        } else {
                            // ok false returns failure without setting errorMessage, so the toast
                            // shows its initial empty value.
                            return false;
                        }
                    } catch (JSONException e) {
                        // JSON errors here, and any other exception in the branch below, end as
                        // "Not a Valid User".
                        SentryLogger.SentryReporter.reportException(e);
                        e.printStackTrace();
                        Log.e("LoginActivity", "Exception while parsing Contact Json", e);
                        errorMessage = "Not a Valid User";
                        return false;
                    } catch (Exception e) {
                        SentryLogger.SentryReporter.reportException(e);
                        e.printStackTrace();
                        Log.e("LoginActivity", "Parsing Json - ", e);
                        errorMessage = "Not a Valid User";
                        return false;
                    }
                } else {
                    errorMessage = "Login doesn't exist";
                    return false;
                }
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
                errorMessage = "Login doesn't exist";
                return false;
            }
            return loggedIn;
        }

        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                // authToken is not null here, because every path that returns true has passed the
                // null checks in doInBackground.
                if (authToken.isMfaEnabled()) {
                    startActivity(new Intent(OnBoardingActivity.this, TwoFactorAuthActivity.class));
                } else {
                    // Starts the initial sync, opens the setup-done screen, and finishes this
                    // activity and those below it with the same affinity, so back cannot return to
                    // onboarding.
                    startService(new Intent(OnBoardingActivity.this, InitialSyncService.class));
                    Intent mainActivityIntent = new Intent(OnBoardingActivity.this, SetupDoneActivity.class);
                    startActivity(mainActivityIntent);
                    finishAffinity();
                }


            } else {
                // Shows the message set by the failing branch of doInBackground.
                DialogHelper.showToast(OnBoardingActivity.this, errorMessage);
            }
        }
    }

    /**
     * Back does nothing, so the user can neither leave the wizard nor return to an earlier page.
     */
    @Override
    public void onBackPressed() {
    }

    final class SpaceCheckTask extends AsyncTask<Void, Void, Boolean> {

        Dialog progressDialog;
        /**
         * Distinguishes a failed request from a taken address, because both make doInBackground
         * return false.
         */
        boolean requestFailed = false;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.showMessageDialog(OnBoardingActivity.this, "Checking... ");

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // True here lets onPostExecute advance to page 1; it becomes true only when a 200
            // reply carries ok false.
            boolean isAccountExists = false;
            // Example: " Team-1 " is checked as "team-1".
            String subdomain = spaceName.trim().toLowerCase();
            String authToken = serviceToken;

            String SD_URL = Endpoints.checkSubdomainUrl;
            String url = SD_URL + subdomain;
            HttpHelper httpHelper = new HttpHelper();
            httpHelper.setURL(url);
            httpHelper.setRequestMethod(HttpMethod.GET);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            AuthHeaders.putBearerHeader("Bearer ", authToken, headers, "Authorization");
            httpHelper.setHeaders(headers);

            // If sending throws, the task records a failed request and skips the checks below.
            HttpHelper response = httpHelper;
            try {
                response = HttpConnectionUtil.sendRequest(httpHelper);
            } catch (IOException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
                requestFailed = true;
                // Returning here skips the status and body checks, and onPostExecute shows the
                // generic error instead of the taken-address message.
                return false;
            }

            try {

                Log.i("OnBoardingActivity", "The response is cod : " + response.getResponseStatusCode());
                Log.i("OnBoardingActivity", "The response is : " + response.getResponseData());

                // A non-200 status or an unparsable body leaves the result false, which
                // onPostExecute reports as an address already taken.
                if (response.getResponseStatusCode() == 200) {
                    JSONObject responseJSON = new JSONObject(response.getResponseData());
                    if (!responseJSON.getBoolean("ok")) {
                        isAccountExists = true;
                    } else {
                        isAccountExists = false;
                    }
                }
            } catch (JSONException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }

            return isAccountExists;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The button is disabled after every check and stays so until a setter such as setName
            // or setSpaceName sets canProceed again.
            canProceed = false;
            updateNextButton();

            if (requestFailed) {
                firstFragment.showError("Something went wrong");
            } else if (!success) {
                firstFragment.showError("Team address already taken");
            } else {
                // The smooth scroll's last onPageScrolled callback sets currentPage to 1, so the
                // next click runs the signup.
                viewPager.setCurrentItem(1, true);

                stepIcon.setImageResource(R.drawable.ic_match);

                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("Email", email);
                eventProperties.put("Space Name ", spaceName.trim());
                analyticsTracker.trackEvent("Space  Chosen", eventProperties);
            }

        }
    }

    // invite members
    final class InviteTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Taken at construction, so replacing the field later with setInviteEmails does not change
         * this run.
         */
        ArrayList<String> emailList;
        JSONArray emailsJson = new JSONArray();
        /**
         * Set as soon as one valid email is found and before the request is sent, so analytics
         * records an invite even if the server rejects it.
         */
        boolean inviteSent = false;

        InviteTask(ArrayList<String> list) {
            emailList = list;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean sent = false;
            try {

                CommonHelper commonHelper = new CommonHelper();

                if (emailList != null && emailList.size() > 0) {
                    for (int i = 0; i < emailList.size(); i++) {
                        String email = emailList.get(i);
                        // Empty strings and addresses that fail CommonHelper.isValidEmail are
                        // dropped; duplicates are kept.
                        if (!"".equals(email) && CommonHelper.isValidEmail(email)) {
                            emailsJson.put(email);
                        }
                    }
                }

                Log.i("OnBoardingActivity Invite", "The list of invite emails : " + emailsJson.length());

                // With no valid email the request is skipped, and onPostExecute logs the skip
                // variant of the event.
                if (emailsJson.length() < 1) {
                    return false;
                } else inviteSent = true;


                JSONObject requestJSON = new JSONObject();

                requestJSON.put("emails", emailsJson);

                Log.i("OnBoardingActivity Invite", "The request is  : " + requestJSON.toString());

                // Sent with the accountId from SignupTask and the service token, not the login
                // token.
                HttpHelper response = AwApiClient.inviteMember(requestJSON.toString(), accountId, userId, serviceToken);

                Log.i("OnBoardingActivity Invite", "The response is code : " + response.getResponseStatusCode());
                Log.i("OnBoardingActivity Invite", "The response is : " + response.getResponseData());

                // A 200 or 201 reply only counts as sent when ok is also true.
                if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
                    JSONObject responseJSON = new JSONObject(response.getResponseData());

                    if (responseJSON.getBoolean("ok")) {
                        sent = true;
                    }

                }

            } catch (JSONException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }

            return sent;
        }

        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Both branches log the same event name; only the property key tells an invite from a
            // skip.
            if (inviteSent) {
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("Email - Members invited", email);
                analyticsTracker.trackEvent("Member Invited In SignUp", eventProperties);
            } else {
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("Email - Inviting members skipped ", email);
                analyticsTracker.trackEvent("Member Invited In SignUp", eventProperties);
            }
        }
    }

    /**
     * Sends the invite emails typed on the invite page again (ActivityClickHandler 9), with the
     * same request as InviteTask, and tells the user whether they went out.
     */
    final class ReInviteTask extends AsyncTask<Void, Void, Boolean> {

        Dialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.showMessageDialog(OnBoardingActivity.this, "Sending invites... ");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean sent = false;
            try {
                JSONArray emailsJson = new JSONArray();
                // Reads the current inviteEmails field when it runs, so a list set after the
                // page-2 click is used.
                if (inviteEmails != null) {
                    for (String email : inviteEmails) {
                        if (!"".equals(email) && CommonHelper.isValidEmail(email)) {
                            emailsJson.put(email);
                        }
                    }
                }
                // With nothing to send it returns false, which shows the failure toast.
                if (emailsJson.length() < 1) {
                    return false;
                }

                JSONObject requestJSON = new JSONObject();
                requestJSON.put("emails", emailsJson);

                HttpHelper response = AwApiClient.inviteMember(requestJSON.toString(), accountId, userId, serviceToken);

                Log.i("OnBoardingActivity Invite", "The re-invite response is code : " + response.getResponseStatusCode());

                if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
                    // For a 200 or 201 reply, the body's ok flag is the result.
                    sent = new JSONObject(response.getResponseData()).getBoolean("ok");
                }
            } catch (JSONException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            return sent;
        }

        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            DialogHelper.showToast(OnBoardingActivity.this, success ? "Invitations sent" : "Could not send the invitations");
        }
    }

    /**
     * Copies the user JSON into preferences, with the activity argument supplying the brand id
     * resource. A missing required field throws JSONException before saveValues runs, so nothing
     * is saved and the error is reported.
     */
    static void saveUser(OnBoardingActivity onBoardingActivity, JSONObject jsonObject, PreferenceHelper preferenceHelper, OnBoardingActivity activity) {
        HashMap<String, Object> userData = new HashMap<>();
        try {
            userData.put("id", jsonObject.getString("id"));
            userData.put("first_name", jsonObject.getString("firstName"));
            userData.put("last_name", jsonObject.getString("lastName"));
            userData.put("user_login", jsonObject.getString("login"));
            // title and photoId are optional; when absent their keys are left out of the map.
            if (jsonObject.has("title")) {
                userData.put("user_title", jsonObject.getString("title"));
            }
            if (jsonObject.has("photoId")) {
                String photoUrl = jsonObject.getString("photoId");
                if (!photoUrl.startsWith("http")) {
                    photoUrl = "https:" + jsonObject.getString("photoId");
                }
                if (!photoUrl.startsWith("https")) {
                    photoUrl = photoUrl.replace("http://", "https://");
                }
                userData.put("photo_id", photoUrl);
            }
            userData.put("account_id", jsonObject.getString("accountId"));
            userData.put("asset_account_id", jsonObject.getString("accountId"));
            userData.put("brand_id", activity.getResources().getString(R.string.app_brand_id));
            userData.put("user_logged_in", true);
            userData.put("logged_in_verison", 91);
            preferenceHelper.saveValues(userData);

        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }

    }

}
