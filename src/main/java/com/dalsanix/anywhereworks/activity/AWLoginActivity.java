/*
 * Signs a user in by email and password or through Google, then loads and stores the user's
 * profile, module settings, a file access token and a role before routing to the next screen. A
 * tap on the login button is checked for valid input and a live network, then starts LoginTask.
 * The Google button opens the Google sign-in screen. Its result arrives in onActivityResult, and
 * GoogleAuthTask turns the chosen account into an OAuth token that it passes to LoginTask.
 * LoginTask shows a progress dialog, makes its network calls off the main thread, and on success
 * starts a session and opens either SyncActivity or TourActivity.
 */
package com.dalsanix.anywhereworks.activity;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.service.InitialSyncService;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.AwApiClient;
import app.config2.Endpoints;
import utils.AccountHelper;
import com.dalsanix.voiceclientsdk.AnalyticsTracker;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.helpers.FullAuthHelper;
import app.helpers.ModuleStore;
import utils.SessionManager;
import app.helpers.DialogHelper;

public class AWLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private ApiClient apiClient;
    /**
     * Request code that onActivityResult matches to pick out the Google sign-in result from any
     * other result returned to this activity.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 1003;
    GoogleSignInClient googleSignInClient;
    String supportPhone;
    LinearLayout googleSignInLayout;
    private LatoEditText emailField, passwordField;
    private LatoTextView emailHint, passwordHint, loginButton, forgotPasswordLink, supportPhoneLink, supportPhoneLinkAlt, termsLink, privacyLink, signUpLink;

    /**
     * Shared preference wrapper that LoginTask uses when it stores the file access token and the
     * user role.
     */
    private PreferenceHelper preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aw_activity_login_new);
        this.apiClient = new ApiClient();
        this.preferences = new PreferenceHelper(this);
        emailField = findViewById(R.id.email_field);
        passwordField = findViewById(R.id.password_field);
        loginButton = findViewById(R.id.login_button);
        forgotPasswordLink = findViewById(R.id.forgot_password_link);
        googleSignInLayout = findViewById(R.id.sign_in_button_google);
        emailHint = findViewById(R.id.email_hint);
        passwordHint = findViewById(R.id.password_hint);
        supportPhoneLink = findViewById(R.id.support_phone_link);
        supportPhoneLinkAlt = findViewById(R.id.support_phone_link_alt);
        termsLink = findViewById(R.id.terms_link);
        privacyLink = findViewById(R.id.privacy_link);
        signUpLink = findViewById(R.id.sign_up_link);

        supportPhone = new AccountHelper(this).getSupportPhone(this);
        getString(R.string.support_phone).equals(supportPhone);

        // The email scope is the only addition to the default Google sign-in options.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)    /* Default sign-in options, also requesting the user's email */
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

        loginButton.setOnClickListener(this);
        // Pressing Done on the keyboard in the password field runs the same click path as the
        // login button, so the same validation and connectivity checks apply.
        passwordField.setOnEditorActionListener((TextView textView, int actionId, KeyEvent event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginButton.performClick();
                handled = true;
            }
            return handled;
        });
        googleSignInLayout.setOnClickListener(this);
        supportPhoneLink.setOnClickListener(this);
        supportPhoneLinkAlt.setOnClickListener(this);
        termsLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This activity is not finished here, so Back from the forgot-password screen
                // returns to this login form.
                Intent intent = new Intent(AWLoginActivity.this, AwForgotPasswordActivityNew.class);
                startActivity(intent);
                overridePendingTransition(R.anim.feed_in_animation, R.anim.feed_out_animation);
            }
        });

        signUpLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AWLoginActivity.this, AWSignUpActivityNew.class);
                startActivity(intent);
                // Unlike forgot password, sign-up finishes this activity, so Back from the sign-up
                // screen does not return here.
                AWLoginActivity.this.finish();
                overridePendingTransition(R.anim.feed_in_animation, R.anim.feed_out_animation);
            }
        });

        // On first focus the field's hint is replaced by the label shown above it
        emailField.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (emailHint.getVisibility() != View.VISIBLE) {
                emailField.setBackground(getDrawable(R.drawable.login_field_focused_background));
                emailField.setHint("");
                emailHint.setVisibility(View.VISIBLE);
            }
        });
        // hasFocus is ignored, so the visibility check alone makes this swap run once; nothing
        // here restores the hint or the default background later.
        passwordField.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (passwordHint.getVisibility() != View.VISIBLE) {
                passwordField.setBackground(getDrawable(R.drawable.login_field_focused_background));
                passwordField.setHint("");
                passwordHint.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After an explicit logout, the cached Google account is signed out so the next Google
        // sign-in asks for an account again.
        if(preferences.getPreferences().getBoolean("user_logged_out", false)){
            googleSignInClient.signOut().addOnCompleteListener(this,  new SignOutCompleteListener(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {    /* If the requestCode is the Google Sign In code that we defined at starting*/
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);    /* Set the GoogleSignInResult to the returning Intent value */
            // The token exchange in GoogleAuthTask blocks, so it runs on a background thread
            // rather than in this callback.
            new GoogleAuthTask(signInResult).execute();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:

                // Checks run in order and stop at the first failure: empty email, then invalid
                // email format, then empty password. Values are trimmed only for these checks, so
                // a password of spaces counts as empty.
                if (emailField.getText().toString().trim().equals("")) {
                    DialogHelper.showToast(this, "Email cannot be empty");
                } else if (!app.helpers.CommonHelper.isValidEmail(emailField.getText().toString().trim())) {
                    DialogHelper.showToast(this, "Invalid Email");
                } else if (passwordField.getText().toString().trim().equals("")) {
                    DialogHelper.showToast(this, "Please Enter a Password");
                } else {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    boolean isConnected = false;
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                    // getActiveNetworkInfo returns null when no network is active, so both the
                    // null check and isConnected must pass before any login request is made.
                    if (networkInfo != null && networkInfo.isConnected())
                        isConnected = true;
                    if (isConnected)
                        new LoginTask("normal", "").execute();
                    else
                        DialogHelper.showToast(this, "There is no internet connection");
                }
                break;
            case R.id.sign_in_button_google:
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isConnected = false;
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                if (networkInfo != null &&
                        networkInfo.isConnected())
                    isConnected = true;
                if (isConnected) {
                    Intent intent = googleSignInClient.getSignInIntent();
                    // The result comes back through onActivityResult with
                    // GOOGLE_SIGN_IN_REQUEST_CODE.
                    startActivityForResult(intent, GOOGLE_SIGN_IN_REQUEST_CODE);
                } else
                    DialogHelper.showToast(this, "There is no internet connection");
                break;

            case R.id.support_phone_link:
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. Both support links dial the same supportPhone.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportPhone)));
                break;

            case R.id.support_phone_link_alt:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportPhone)));
                break;

            case R.id.terms_link:
            // Terms and privacy links fall through to the same case and open the same screen.
            case R.id.privacy_link:
                startActivity(new Intent(this, TermsAndConditionActivity.class));
                overridePendingTransition(R.anim.feed_in_animation, R.anim.feed_out_animation);
                break;
        }
    }

    /**
     * Performs the whole server login and returns true only when the auth token, the user profile
     * and the user role are all obtained. A false result makes onPostExecute show an error and
     * sign out of Google.
     */
    private class LoginTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Written in doInBackground; the local variable declared inside the profile branch hides
         * this field there.
         */
        private String authToken;
        private String email,password,loginMethod,googleToken;
        /**
         * Created in onPreExecute, which runs before doInBackground, so it is set by the time
         * onPostExecute dismisses it.
         */
        private Dialog progressDialog;

        LoginTask(String loginMethodIn, String googleTokenIn) {
            this.googleToken = googleTokenIn;
            this.loginMethod = loginMethodIn;
            // Field text is read here, on the thread that builds the task, so doInBackground never
            // touches the views.
            this.email = TextFieldUtils.textOf(emailField);
            this.password = TextFieldUtils.textOf(passwordField);
            final PreferenceHelper preferences = new PreferenceHelper(AWLoginActivity.this);
            SharedPreferences.Editor editor = preferences.getPreferences().edit();
            editor.putString("google_token", googleTokenIn);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // A null or empty token skips every later request and the method returns false.
            authToken = new FullAuthHelper().fetchAccessToken(AWLoginActivity.this, loginMethod, googleToken, email, password).getToken();

            if (authToken != null && !"".equals(authToken)) {
                try {
                    HttpHelper userProfileResponse = apiClient.fetchCurrentUser(authToken);
                    // Any status other than 200, or a false "ok" flag, also ends with false.
                    if (userProfileResponse != null && userProfileResponse.getResponseStatusCode() == 200) {
                        userProfileResponse.getResponseData();
                        JSONObject rootObject = new JSONObject(userProfileResponse.getResponseData());
                        if (rootObject.getBoolean("ok")) {
                            // Module settings are saved before the file token and role calls, so
                            // they stay saved even if a later step fails.
                            ModuleJDO moduleJDO = new ModuleJDO();
                            moduleJDO.setChatModule(true);
                            moduleJDO.setInboxModule(false);
                            ModuleStore moduleSettingsStore = new ModuleStore(AWLoginActivity.this);
                            moduleSettingsStore.saveModules(moduleJDO);

                            String authToken = LoginTask.this.authToken;
                            HttpHelper httpHelper = new HttpHelper();
                            httpHelper.setURL(Endpoints.fileAuthTokenUrl);
                            httpHelper.setRequestMethod(HttpMethod.GET);
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("Authorization", "Bearer " + authToken);
                            httpHelper.setHeaders(headers);
                            HttpHelper response = HttpConnectionUtil.sendRequest(httpHelper);
                            if (response.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                                JSONObject root = new JSONObject(response.getResponseData());
                                if (root.getBoolean("ok")) {
                                    // The user object comes from the profile response
                                    // (rootObject), not from the file token response. It is saved
                                    // only when the file token request also succeeds.
                                    JSONObject data = rootObject.getJSONObject("data");
                                    JSONObject user = data.getJSONObject("user");
                                    saveUserProfile(AWLoginActivity.this, user);
                                    String fileAccessToken = root.getJSONObject("data").getString("authToken");
                                    preferences.putString(fileAccessToken, "file_access_token");
                                }
                            }
                            // The role request runs whether or not the file token step succeeded.
                            // The result of the file token step does not change the task's return
                            // value.
                            HttpHelper userRoleResponse = AwApiClient.getMyRole(LoginTask.this.authToken);

                            if(userRoleResponse != null && userRoleResponse.getResponseStatusCode() == 200){
                                JSONObject root=new JSONObject(userRoleResponse.getResponseData());
                                // Success requires data.role to be an object that contains a
                                // "role" key. For example, {"data":{"role":{"role":"admin"}}}
                                // stores "admin" under "user_role" and returns true.
                                if(root.getJSONObject("data").has("role") && root.getJSONObject("data").getJSONObject("role").has("role")){
                                    preferences.putString(root.getJSONObject("data").getJSONObject("role").getString("role"), "user_role");
                                    return true;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // IO and JSON failures are reported to Sentry and fall through to return
                    // false.
                    SentryLogger.captureException(e);
                    e.printStackTrace();
                } catch (JSONException e) {
                    SentryLogger.captureException(e);
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean loginSuccess) {
            super.onPostExecute(loginSuccess);

            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (!loginSuccess) {
                DialogHelper.showToast(AWLoginActivity.this, "Not a Valid User");
                // Google sign-out runs on any failure, including email and password logins.
                googleSignInClient.signOut().addOnCompleteListener(AWLoginActivity.this,  new SignOutCompleteListener(AWLoginActivity.this));
            } else {
                SessionManager sessionManager = new SessionManager(AWLoginActivity.this,0);
                sessionManager.initialize();
                // Both branches start the session; they differ only in the analytics label they
                // record.
                if ("google".equals(loginMethod)) {
                    AnalyticsTracker.getInstance(AWLoginActivity.this).trackEvent("Login Method", "Sign in with Google", "");
                    sessionManager.start();
                } else {
                    sessionManager.start();
                    AnalyticsTracker.getInstance(AWLoginActivity.this).trackEvent("Login Method", "Sign in with credential", "");

                }
                // The login screen is finished before the next screen starts, so it is not left on
                // the back stack.
                finish();
                // When the tour has already been shown, SyncActivity is asked to start syncing
                // through the extra. Otherwise the tour opens and InitialSyncService is started
                // directly from here.
                if(new PreferenceHelper(AWLoginActivity.this).getPreferences().getBoolean("tour_shown",false)) {
                    startActivity(new Intent(AWLoginActivity.this, SyncActivity.class).putExtra("should_start_service", true));
                    overridePendingTransition(R.anim.feed_in_animation, R.anim.feed_out_animation);
                }else {
                    startActivity(new Intent(AWLoginActivity.this, TourActivity.class).putExtra("fromSettings", false));
                    overridePendingTransition(R.anim.feed_in_animation, R.anim.feed_out_animation);

                    Intent syncIntent = new Intent(AWLoginActivity.this, InitialSyncService.class);
                    startService(syncIntent);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.showMessageDialog(AWLoginActivity.this,  "Authenticating... ");
        }
    }

    /**
     * Copies selected fields of the user JSON into preferences in one saveValues call. A missing
     * required key throws JSONException before that call, so nothing is saved in that case. The
     * same accountId is stored under both "account_id" and "asset_account_id".
     */
    static void saveUserProfile(AWLoginActivity awLoginActivity,JSONObject user) {
        Map<String, Object> data = new HashMap<>();
        try {
            data.put("id", user.getString("id"));
            data.put("first_name", user.getString("firstName"));
            data.put("last_name", user.getString("lastName"));
            data.put("user_login", user.getString("login"));
            if (user.has("photoId")) {
                String photoId = user.getString("photoId");
                if (!photoId.startsWith("http"))
                    photoId = "https:" + user.getString("photoId");
                if (!photoId.startsWith("https"))
                    photoId = photoId.replace("http://","https://");
                data.put("photo_id", photoId);
            }
            data.put("account_id", user.getString("accountId"));
            data.put("asset_account_id", user.getString("accountId"));
            data.put("brand_id", awLoginActivity.getString(R.string.app_brand_id));
            data.put("user_logged_in", true);
            data.put("logged_in_verison", 54);
            new PreferenceHelper(awLoginActivity).saveValues(data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a Google sign-in result into an OAuth access token for the profile scope, then starts
     * LoginTask with it. It returns "success" only when an account was present and the token call
     * did not throw.
     */
    private class GoogleAuthTask extends AsyncTask<Void, Void, String> {
        GoogleSignInResult signInResult;
        String gAuthToken;

        GoogleAuthTask(GoogleSignInResult signInResult) {
            this.signInResult = signInResult;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                GoogleSignInAccount signInAccount = signInResult != null ? signInResult.getSignInAccount() : null;
                if (signInAccount != null) {
                    signInAccount.getEmail();
                    // AccountManagerFuture.getResult() blocks until the token is available, which
                    // is why this call must run in doInBackground.
                    android.os.Bundle result = AccountManager.get(AWLoginActivity.this).getAuthToken(
                            signInAccount.getAccount(),
                            "oauth2:https://www.googleapis.com/auth/userinfo.profile",
                            null,
                            AWLoginActivity.this,
                            null,
                            null).getResult();
                    // The token is read from the standard "authtoken" key of the AccountManager
                    // result bundle.
                    gAuthToken = result.getString("authtoken");
                    return "success";
                }
            } catch (IOException | AuthenticatorException | OperationCanceledException e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            // Reached when there is no sign-in result or account, or when the token call threw. No
            // login is attempted then.
            return "not_success";
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            // On "not_success" nothing is shown to the user and no LoginTask is started.
            if (status.equals("success"))
                new LoginTask("google", gAuthToken).execute();

        }
    }




}
