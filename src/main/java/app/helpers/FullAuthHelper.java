/*
 * Obtains and keeps FullAuth OAuth tokens for the app. fetchAccessToken logs in with a Google
 * token or with username and password. When the password path throws MFAException, it starts an
 * email OTP through the static mfaService, which verifyOtp and resendOtp then reuse, so sendOtp
 * must have run before them. The auth domain and client credentials come from the encrypted
 * preference store, while tokens and expiry times go to the plain package-named preferences.
 * getValidAccessToken refreshes at most once per five minutes, and refreshTokenAsync decides
 * whether to run it on a background RefreshTask and reports through RefreshCallback.
 */
package app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.object.FullAuthToken;
import com.dalsanix.anywhereworks.object.Result;
import com.fullauth.api.enums.MFATypes;
import com.fullauth.api.enums.OauthAccessType;
import com.fullauth.api.enums.OauthExpiryType;
import com.fullauth.api.enums.OauthTokenTypeHint;
import com.fullauth.api.exception.MFAException;
import com.fullauth.api.exception.TokenResponseException;
import com.fullauth.api.model.mfa.MFAResponse;
import com.fullauth.api.model.mfa.MFASession;
import com.fullauth.api.model.oauth.OauthAccessToken;
import com.fullauth.api.service.FullAuthOauthService;
import com.fullauth.api.service.MFAService;
import com.fullauth.api.service.ServiceAccountCredentials;

import app.config2.Endpoints;
import app.config2.OAuthScopes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class FullAuthHelper {
    /**
     * Shared by all instances; null until getMfaService runs, in which case calling verifyOtp or
     * resendOtp throws inside their try and they return null.
     */
    static MFAService mfaService;
    /**
     * Read by RefreshTask, where a value of 3 or more means the maximum retry is reached; it is
     * public and static so other code can change it.
     */
    public static int retryCount = 0;
    SharedPreferences prefs;

    /**
     * Returns null on any failure, including when no OTP session has been started yet.
     */
    public static MFAResponse resendOtp() {
        try {
            return mfaService.resendOTP();
        } catch (MFAException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The service is built on the first call only, with the auth domain read at that moment; later
     * calls keep that domain and just swap in the new session with EMAIL as the type.
     */
    private MFAService getMfaService(MFASession mfaSession) {
        prefs = new EncryptedPrefsStore(AWApplication.o).openEncryptedPrefs();

        if(mfaService == null) {
            synchronized (this) {
                mfaService = new MFAService(Endpoints.environment == 1, prefs.getString("FULL_AUTH_DOMAIN", ""), false, true, "")
                        .setMFASession(mfaSession).setMFAType(MFATypes.EMAIL);
            }
        } else{
            mfaService
                    .setMFASession(mfaSession)
                    .setMFAType(MFATypes.EMAIL);
        }

        return mfaService;
    }

    private Result sendOtp(MFASession mfaSession) {
        // This failure result is what the caller gets if sendOTP throws.
        Result result = new Result(false, "Try login after sometime");
        try {
            MFAResponse response = getMfaService(mfaSession).sendOTP();

            // The message is replaced before success is known, so a failed send reports the
            // session-expired text, not the default one.
            result.setErrorMessage("Your session has expired, please try logging in after 15 minutes");
            result.setSuccess(response.isOk());
        } catch (MFAException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static MFAResponse verifyOtp(String otp) {
        try {
            return mfaService.verifyOTP(otp);
        } catch (MFAException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Failures are not thrown: the returned token carries a success flag, the MFA flag and an
     * error message, and the caller reads those.
     */
    public final FullAuthToken fetchAccessToken(Context context, String provider, String googleToken, String username, String password) {
        String refreshToken = "";
        FullAuthToken token = new FullAuthToken();

        prefs = new EncryptedPrefsStore(context).openEncryptedPrefs();

        prefs = new EncryptedPrefsStore(context).openEncryptedPrefs();

        FullAuthOauthService oauthService = FullAuthOauthService.builder(Endpoints.environment == 1)
                .authDomain(prefs.getString("FULL_AUTH_DOMAIN", ""))
                .clientId(prefs.getString("FULL_AUTH_CLIENT_ID", ""))
                .clientSecret(prefs.getString("FULL_AUTH_CLIENT_SECRET", ""))
                .accessType(OauthAccessType.OFFLINE)
                .scopes(OAuthScopes.allowedScopes)
                .build();
        try {
            OauthAccessToken accessToken = null;

            // The provider is compared ignoring case; any value other than "google", including
            // null, takes the username and password path.
            if("google".equalsIgnoreCase(provider)) {
                Log.i("FullAuthHelper", "Google oAuth Token received");

                // A null or empty Google token leaves accessToken null, so the returned token is
                // unsuccessful and nothing is stored.
                if(googleToken != null && !googleToken.equals("")) {
                    accessToken = oauthService.requestAccessTokenForGoogleToken(googleToken,
                            OAuthScopes.allowedScopes,
                            OauthAccessType.OFFLINE);
                }
            } else {
                try {
                    // A null username throws on trim and lands in the generic catch below, which
                    // copies the exception message into the token.
                    accessToken = oauthService.requestAccessTokenForResourceCredentials(
                            username.trim(),
                            password,
                            OAuthScopes.allowedScopes,
                            OauthAccessType.OFFLINE
                    );
                } catch (MFAException e) {
                    // In the MFA case the caller gets success set to whether the OTP was sent and
                    // the MFA flag set to true; the user must then finish with verifyOtp.
                    e.printStackTrace();
                    Log.d("FullAuthHelper", " MFA Session Code " + e.getMfaSession().getMfaCode());
                    Result result = sendOtp(e.getMfaSession());
                    token.setSuccess(result.getSuccess());
                    token.setMfaEnabled(true);
                    token.setErrorMessage(result.getErrorMessage());
                } catch (Exception e) {
                    token.setErrorMessage(e.getMessage());
                    e.printStackTrace();
                }
            }

            if (accessToken != null) {
                token.setSuccess(true);
                // The refresh token is kept in a local so the stored preference below can use it.
                refreshToken = accessToken.getRefreshToken();
                Log.i("OAuthLoginTask", "refresh token received");
                token.setToken(accessToken.getAccessToken());
                token.setRefreshToken(refreshToken);
            }

            if (!token.getToken().isEmpty()) {
                // Tokens go into the plain package-named preferences, which getValidAccessToken
                // and refreshTokenAsync read, not into the encrypted store.
                SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
                editor.putString("fullAuth_refreshToken", refreshToken);
                editor.putString("fullAuth_accessToken", token.getToken());
                // refreshTokenAsync compares this expiry time against the clock and refreshes one
                // hour before it.
                editor.putLong("access_token_expires_at", accessToken.getExpires());
                editor.commit();
            }
            Log.d("FullAuthHelper", "FullAuth Token fetched");
        } catch (TokenResponseException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Returns the access token string, or null if anything fails, such as a missing or malformed
     * SERVICE_ACCOUNT JSON, JWT signing or the token request.
     */
    public final String fetchServiceAccountToken(Activity activity) {
        OauthAccessToken token = null;
        prefs = new EncryptedPrefsStore(activity).openEncryptedPrefs();

        new CommonHelper();
        try {
            HashSet<String> scopes = new HashSet<>();
            // The JWT is signed only for these two scopes.
            scopes.add("awapis.account.create");
            scopes.add("awapis.users.invite");

            ObjectMapper objectMapper = new ObjectMapper();
            Map<String,Object> serviceAccountMap = objectMapper.readValue(prefs.getString("SERVICE_ACCOUNT", ""), HashMap.class);
            Log.i("FullAuthHelper", "ServiceAccount loaded");

            // Build service account credentials from the above credentials JSON
            String jwtToken = ServiceAccountCredentials.fromJson(serviceAccountMap).jwtString(scopes);

            Log.i("FullAuthHelper", "The service JWT string created");

            // This builder gets no environment flag, client id or secret, unlike the others in
            // this class; only the auth domain is set.
            FullAuthOauthService oauthService = FullAuthOauthService.builder()
                    .authDomain(prefs.getString("FULL_AUTH_DOMAIN", ""))
                    .build();

            try {
                token = oauthService.requestAccessTokenWithJWT(jwtToken);
            } catch (TokenResponseException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
                token = null;
            }
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            token = null;
        }
        return token != null ? token.getAccessToken() : null;
    }

    /**
     * Synchronized on this helper, so two callers sharing it cannot refresh at the same time. If
     * the last refresh was at most 300000 ms (five minutes) ago, the stored token is returned as
     * is. For example, 200000 ms after a refresh nothing is fetched, while a missing
     * `last_refreshed_time` reads as 0 and always forces a refresh.
     */
    public final synchronized String getValidAccessToken(Context context) throws TokenResponseException {
        String token = "";
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        long lastRefreshTime = prefs.getLong("last_refreshed_time", 0);
        long currentTime = System.currentTimeMillis();
        token = prefs.getString("fullAuth_accessToken", "");

        // Refresh only if the last refresh was at least five minutes ago
        Boolean refresh;
        if (currentTime - lastRefreshTime > 300000L) {
            Log.i("CommonHelper", "The difference is at least 5 minutes or more.");
            refresh = Boolean.TRUE;
        } else {
            Log.i("CommonHelper", "The difference is less than 5 minutes.");
            refresh = Boolean.FALSE;
        }

        if(refresh) {
            // The attempt is counted before any network call, so it counts even when the domain
            // check below returns early.
            HttpConnectionUtil.incrementRetryCount();
            this.prefs = new EncryptedPrefsStore(context).openEncryptedPrefs();

            String authDomain = this.prefs.getString("FULL_AUTH_DOMAIN", "");

            // With no auth domain, a remote config fetch is started and the stored token returned;
            // `last_refreshed_time` is not updated, so the next call tries again.
            if(authDomain.equals("")) {
                RemoteConfigHelper configHelper = new RemoteConfigHelper(AWApplication.o);
                configHelper.fetchRemoteConfig();
                return token;
            }
            FullAuthOauthService oauthService = FullAuthOauthService.builder(Endpoints.environment == 1)
                    .authDomain(authDomain)
                    .clientId(this.prefs.getString("FULL_AUTH_CLIENT_ID", ""))
                    .clientSecret(this.prefs.getString("FULL_AUTH_CLIENT_SECRET", ""))
                    .accessType(OauthAccessType.OFFLINE)
                    .scopes(OAuthScopes.allowedScopes)
                    .build();

            OauthAccessToken accessToken = null;
            // This `prefs` is the local plain store holding the refresh token, not the encrypted
            // field this.prefs used for the domain and client credentials.
            accessToken = oauthService.refreshAccessToken(
                    prefs.getString("fullAuth_refreshToken", ""),
                    OauthExpiryType.getExpiryType("long")
            );
            // refreshAccessToken throws TokenResponseException to the caller on failure, so the
            // refresh time below only moves forward after a successful call.
            token = accessToken.getAccessToken();
            if(token != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("fullAuth_accessToken", accessToken.getAccessToken());
                editor.putLong("access_token_expires_at", accessToken.getExpires());
                editor.putLong("last_refreshed_time", System.currentTimeMillis());

                editor.commit();
            }
        }

        return token;
    }

    /**
     * The callback is always called exactly once. It gets false right away when the user is not
     * logged in, when there is no network or when no refresh is due; otherwise it gets
     * RefreshTask's result later.
     */
    public final void refreshTokenAsync(@NonNull Context context, @NonNull RefreshCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if(prefs.getBoolean("user_logged_in", false)) {

            Boolean needRefresh = false, isInternetAvailable = false;
            SharedPreferences commonPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // The clock is shifted by the stored `time_diff` offset before it is compared with the
            // server-side expiry.
            long currentTime = System.currentTimeMillis() - commonPrefs.getLong("time_diff", 0L);
            // Refresh is due from one hour before expiry. For example, with an expiry of
            // 10,000,000 ms it is due from 6,400,000 ms, and a missing expiry (0) gives a negative
            // threshold, so it is always due.
            long accessTokenExpirationTtime = prefs.getLong("access_token_expires_at", 0L) - (1000 * 60 * 60);
            needRefresh = currentTime >= accessTokenExpirationTtime;

            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();

            isInternetAvailable = isConnected;

            if(isInternetAvailable) {
                if(needRefresh) {
                    // AsyncTask runs the refresh off the main thread and delivers the result
                    // through onPostExecute on the main thread.
                    new RefreshTask(context, callback).execute();
                } else {
                    callback.onRefreshResult(false);
                }

            } else {
                callback.onRefreshResult(false);
            }
        } else {
            callback.onRefreshResult(false);
        }
    }

    /**
     * Errors are not caught here; TokenResponseException goes to the caller.
     */
    public final void revokeRefreshToken(String refreshToken) throws TokenResponseException {
        prefs = new EncryptedPrefsStore(AWApplication.o).openEncryptedPrefs();

        FullAuthOauthService oauthService = FullAuthOauthService.builder(Endpoints.environment == 1)
                .authDomain(prefs.getString("FULL_AUTH_DOMAIN", ""))
                .clientId(prefs.getString("FULL_AUTH_CLIENT_ID", ""))
                .clientSecret(prefs.getString("FULL_AUTH_CLIENT_SECRET", ""))
                .accessType(OauthAccessType.OFFLINE)
                .scopes(OAuthScopes.allowedScopes)
                .build();
        oauthService.revokeToken(refreshToken, OauthTokenTypeHint.REFRESH_TOKEN);
    }

    /**
     * An inner class, so doInBackground calls getValidAccessToken on the outer helper and holds
     * that helper's lock while it does.
     */
    public final class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        RefreshCallback listener;
        Context context;

        public RefreshTask(Context context, RefreshCallback listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            // True tells the callback to stop retrying. A TokenResponseException always gives
            // true; success or any other exception gives true only once retryCount reaches 3.
            Boolean isMaxRetry = false;

            try {
                getValidAccessToken(context);
                isMaxRetry = (retryCount >= 3);
            } catch (TokenResponseException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
                isMaxRetry = true;
            } catch (Exception e) {
                e.printStackTrace();
                isMaxRetry = (retryCount >= 3);
            }
            return isMaxRetry;
        }

        @Override
        protected final void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // A null listener is allowed; the result is then dropped.
            if (listener != null) {
                listener.onRefreshResult(status);
            }
        }
    }

    public interface RefreshCallback {
        void onRefreshResult(boolean maxRetryReached);
    }
}
