/*
 * Shows a button that files an early-access request for the signed-in user, and switches to a sent
 * label once a request succeeds. requestEarlyAccess checks connectivity and starts
 * SendEarlyAccessTask. The task builds a JSON payload that includes the text from buildDeviceInfo
 * and posts it with the stored access token. On success, the task saves a per-login sent flag and
 * broadcasts track_user_info. A local sent_early_access broadcast also flips the view. The context
 * and preferences fields are only set in onCreateView, so the static helpers and the task depend
 * on the view having been created.
 */
package app.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.AnywhereWorksRequests;
import app.config2.ServiceRegistry;
import app.helpers.DialogHelper;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.reminder.sheet.ClickDispatcher;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.voiceclientsdk.AppConfig;

import java.util.Calendar;

import org.json.JSONObject;

public class EarlyAccessFragment extends Fragment {
    /**
     * Set in onCreateView and read later by the background task and buildDeviceInfo.
     */
    private SharedPreferences preferences;
    private Context context;
    /**
     * Only one of these is visible at a time: the request button until a request succeeds, then
     * the sent label.
     */
    private LatoTextView requestButton, sentLabel;

    public EarlyAccessFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so the receiver stops getting broadcasts
        // once the fragment is destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(sentReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_early_access, container, false);
        LatoTextView headerLabel = rootView.findViewById(R.id.header);
        requestButton = rootView.findViewById(R.id.request);
        sentLabel = rootView.findViewById(R.id.sent);
        context = getContext();
        preferences = new PreferenceHelper(context).getPreferences();
        String hasSentEarlyAccess = new PreferenceHelper(context).getPreferences().getString("has_sent_early_access", "false");

        // Shows the sent state only when the stored value marks success for exactly the current
        // login, so another account on this device still sees the button.
        if (hasSentEarlyAccess.equals("true " + preferences.getString("user_login", ""))) {
            requestButton.setVisibility(View.GONE);
            sentLabel.setVisibility(View.VISIBLE);
        } else {
            // In the sent state no listener is attached, so the hidden button has no action.
            requestButton.setOnClickListener(new ClickDispatcher(this, 4));
        }
        // Registered on each view creation, so a success broadcast sent from elsewhere also
        // updates this screen.
        LocalBroadcastManager.getInstance(context).registerReceiver(sentReceiver, new IntentFilter("sent_early_access"));
        return rootView;
    }


    /**
     * Flips to the sent state when a sent_early_access broadcast arrives; the action check ignores
     * any other intent.
     */
    BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("sent_early_access")) {
                requestButton.setVisibility(View.GONE);
                sentLabel.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Static entry point that takes the fragment so listener classes can call it. The task starts
     * only when an active network reports connected; otherwise a toast is shown and nothing is
     * sent.
     */
    public static void requestEarlyAccess(EarlyAccessFragment earlyAccessFragment) {
        ConnectivityManager connectivityManager = (ConnectivityManager) earlyAccessFragment.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (isConnected) {
            // The thread pool executor runs this task alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            earlyAccessFragment.new SendEarlyAccessTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            DialogHelper.showToast(earlyAccessFragment.context, "There is no internet connection");
        }
    }

    /**
     * A progress dialog is shown on the main thread, the request runs in the background, and the
     * boolean result is handled back on the main thread.
     */
    private final class SendEarlyAccessTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = DialogHelper.showMessageDialog(context, "Sending Request.. ");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JSONObject searchRelationShip = new JSONObject();
                // Ties the request to the stored account ID and login; missing preference keys are
                // sent as empty strings.
                searchRelationShip.put("accountsID", preferences.getString("asset_account_id", "")).put("email", preferences.getString("user_login", ""));

                JSONObject copyPasteMap = new JSONObject();
                // The keys keep their trailing spaces and are sent exactly as written.
                copyPasteMap.put("User Platform ","Android")
                        .put("Email ID ", preferences.getString("user_login", ""))
                        .put("Business Line already exist ","No")
                        .put("Additional information " , buildDeviceInfo(EarlyAccessFragment.this));

                JSONObject historyProperties = new JSONObject();
                historyProperties.put("copyPasteMap",copyPasteMap);

                JSONObject payload = new JSONObject();
                // The department, departmentID and type identifiers are fixed values sent
                // verbatim.
                payload.put("source", "Answering Service Mobile App").put("comments", "Business ID Update")
                        .put("department", "0abcfb41-d89d-496f-b397-df31eee51c0d")
                        .put("departmentID", "486a0382-b82c-4c4c-9e15-4051f58eeaba")
                        .put("type", "d2a59f00-d76f-4ca3-a9b4-5322659518eb")
                        .put("generateHistory", true)
                        .put("searchRelationships", searchRelationShip).put("historyProperties", historyProperties);
                Log.i("EarlyAccessFragment", "Request Early  access payload  " + payload.toString());

                new AnywhereWorksRequests();
                HttpHelper httpHelper = AnywhereWorksRequests.sendEarlyAccessRequest(payload.toString(), preferences.getString("fullAuth_accessToken", ""));
                Log.i("EarlyAccessFragment", "Request Early  access Response : " + httpHelper.getResponseData());
                // Both 200 and 201 count as success. Any other status, or any exception thrown
                // above, gives false.
                return (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201);
            } catch (Exception e) {
                // The exception is reported and swallowed, so onPostExecute still runs and shows
                // the error toast.
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Dismisses the dialog opened in onPreExecute, but only if it is still on screen.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (aBoolean) {
                SharedPreferences.Editor editor = new PreferenceHelper(context).getPreferences().edit();
                // Writes the same "true " plus login form that onCreateView compares against;
                // commit saves it synchronously before the UI changes.
                editor.putString("has_sent_early_access", "true " + preferences.getString("user_login", "")).commit();
                requestButton.setVisibility(View.GONE);
                sentLabel.setVisibility(View.VISIBLE);
                // Tells other listeners that the request was sent, using the early_access_sent
                // extra set to true.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("track_user_info").putExtra("early_access_sent", true));
            } else {
                DialogHelper.showToast(context, "Error occurred Please try again");
            }
        }
    }

    /**
     * Builds HTML-formatted text with <br> line breaks and <b> bold values in three sections:
     * device, user and application. It reads e.context and e.preferences, so it needs the
     * fragment's view to have been created.
     */
    static String buildDeviceInfo(EarlyAccessFragment e) {
        StringBuilder stringBuilder = new StringBuilder("============ Device Info ============ ");
        stringBuilder.append("<br>");
        stringBuilder.append("Device ID      - <b>" + Settings.Secure.getString(e.context.getContentResolver(), Settings.Secure.ANDROID_ID)+"</b>");
        stringBuilder.append("<br>");
        stringBuilder.append("Device       - <b>" + Build.DEVICE+"</b>");
        stringBuilder.append("<br>");
        stringBuilder.append("Model       - <b>" + Build.MODEL+"</b>");
        stringBuilder.append("<br>");
        stringBuilder.append("Android Sdk Release   - <b>" + Build.VERSION.RELEASE+"</b>");
        stringBuilder.append("<br>");
        stringBuilder.append("Android Sdk Version   - <b>" + Build.VERSION.SDK_INT+"</b>");
        stringBuilder.append("<br>");
        stringBuilder.append("<br>");

        stringBuilder.append("============ User Info ============ ");
        stringBuilder.append("<br>");
        stringBuilder.append("Email Id  - <b>" + e.preferences.getString("user_login", "")+"</b>");
        stringBuilder.append("<br>");
        stringBuilder.append("User Name  - <b>" + e.preferences.getString("first_name", "") + " " + e.preferences.getString("last_name", "")+"</b>");
        stringBuilder.append("<br>");
        stringBuilder.append("User Id  - <b>" + e.preferences.getString("id", "")+"</b>");
        stringBuilder.append("<br>");
        stringBuilder.append("TimeZone  - <b>" + Calendar.getInstance().getTimeZone().getID()+"</b>");
        stringBuilder.append("<br>");

        stringBuilder.append("============ Application Info ============ ");
        stringBuilder.append("<br>");
        try {
            // If the package lookup throws, the application section keeps only its header, the
            // error is reported, and the device and user sections are still returned.
            PackageInfo packageInfo = e.context.getPackageManager().getPackageInfo(e.context.getPackageName(),0);
            stringBuilder.append("Application version  - <b>" +  packageInfo.versionName+"</b>");
            stringBuilder.append("<br>");
            stringBuilder.append("Brand ID  - <b>" +  ServiceRegistry.getAppName(new AppConfig(e.context).getBrandId())+"</b>");
            stringBuilder.append("<br>");
        } catch (PackageManager.NameNotFoundException ex) {
            SentryLogger.SentryReporter.reportException(ex);
            ex.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
