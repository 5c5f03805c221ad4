/*
 * Shows initial sync progress and moves on when the sync service reports completion. onCreate
 * registers one local receiver for initial_sync and session_expired, and may start
 * InitialSyncService depending on the should_start_service extra. It also posts a
 * SyncServiceCheckTask after 2 seconds and broadcasts sync_page_opened. Each initial_sync
 * broadcast either updates the status text, opens navigation on success, or shows the retry
 * controls on error. startSyncIfConnected restarts the sync when a network is available, and
 * logoutAndGoToLogin clears the session and returns to login.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.helpers.CommonHelper;
import app.helpers.PreferenceHelper;
import app.ui.listeners.ActivityActionClickListener;
import app.ui.listeners.ActivityClickListener;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.service.InitialSyncService;

public class SyncActivity extends AppCompatActivity {
    LatoTextView statusText;

    CommonHelper syncHelper;
    AppCompatImageView progressView;
    TextView messageText;
    Button retryButton;
    SharedPreferences prefs;
    SyncReceiver syncReceiver = new SyncReceiver();

    private final class SyncReceiver extends BroadcastReceiver {
        SyncReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored. The error_message extra carries the status
            // text for both progress and error broadcasts.
            if (intent.getAction().equalsIgnoreCase("initial_sync")) {
                if (intent.getExtras() != null) {
                    String stringExtra = intent.getExtras().getString("error_message");
                    if (intent.getExtras().getBoolean("is_progress_update")) {
                        SyncActivity.this.statusText.setText(stringExtra);
                        Log.d("SyncActivity", intent.getExtras().getString("error_message") + "  --> " + intent.getIntExtra("syncing_percentage", 0));
                    } else if (!intent.getExtras().containsKey("error_occurred") || !intent.getBooleanExtra("error_occurred", false)) {
                        Intent intent2 = new Intent(SyncActivity.this, NavigationActivity.class);
                        intent2.putExtra("is_it_from_sync_activity", true);
                        SyncActivity.this.startActivity(intent2);
                        SyncActivity.this.overridePendingTransition(2130772021, 2130772026);
                        // Finishing after navigation starts removes the sync screen from the back
                        // stack.
                        SyncActivity.this.finish();
                    } else {
                        // On error the progress image is hidden and the retry button and message
                        // text become visible, with the status text recoloured.
                        Toast.makeText(context, stringExtra, Toast.LENGTH_SHORT).show();
                        SyncActivity.this.statusText.setText(stringExtra);
                        SyncActivity.this.retryButton.setVisibility(View.VISIBLE);
                        SyncActivity.this.messageText.setVisibility(View.VISIBLE);
                        SyncActivity.this.progressView.setVisibility(View.INVISIBLE);
                        SyncActivity.this.statusText.setTextColor(ContextCompat.getColor(SyncActivity.this, 2131099805));
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase("session_expired")) {
                CommonHelper.activeDialog = null;
                CommonHelper.showErrorDialog(SyncActivity.this);
            }
        }
    }

    //region Start sync when network is available
    public static void startSyncIfConnected(SyncActivity syncActivity) {
        // getActiveNetworkInfo returns null when there is no active network, so the null check and
        // isConnected are both needed before the sync starts.
        NetworkInfo activeNetwork = ((ConnectivityManager) syncActivity.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            syncActivity.statusText.setTextColor(ContextCompat.getColor(syncActivity, 2131100497));
            CommonHelper commonHelper = syncActivity.syncHelper;
            String canonicalName = InitialSyncService.class.getCanonicalName();
            commonHelper.getClass();
            // The service is started only when isServiceRunning reports that it is not already
            // running.
            if (!CommonHelper.isServiceRunning(syncActivity, canonicalName)) {
                syncActivity.startService(new Intent(syncActivity, InitialSyncService.class));
            }
            // Switches the screen from the error layout back to the progress layout before the
            // delayed check runs.
            syncActivity.retryButton.setVisibility(View.GONE);
            syncActivity.messageText.setVisibility(View.GONE);
            syncActivity.progressView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new SyncServiceCheckTask(syncActivity), 2000);
            return;
        }
        // When offline, only the toast appears; the error layout stays as it was.
        Toast.makeText(syncActivity, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
    }
    //endregion

    //region Logout and redirect to login
    public static void logoutAndGoToLogin(SyncActivity syncActivity) {
        syncActivity.syncHelper.getClass();
        // Clears login data before opening the login screen; finishAffinity then closes the rest
        // of the task.
        CommonHelper.logoutAndClearData(syncActivity);
        syncActivity.startActivity(new Intent(syncActivity, AWLoginActivityNew.class));
        syncActivity.finishAffinity();
        syncActivity.overridePendingTransition(2130772021, 2130772026);
    }
    //endregion

    //region Activity lifecycle
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558495);
        this.statusText = (LatoTextView) findViewById(R.id.sync_status_text);
        this.retryButton = (Button) findViewById(R.id.retry_button);
        this.messageText = (TextView) findViewById(R.id.message_text);
        this.progressView = (AppCompatImageView) findViewById(R.id.sync_progress);
        Glide.with(this).load(2131232107).into(progressView);

        this.prefs = new PreferenceHelper(this).getPreferences();
        this.syncHelper = new CommonHelper();
        SharedPreferences.Editor edit = this.prefs.edit();
        Log.i("SyncActivity", "landed into Sync activity");
        findViewById(R.id.aw_version_text).setBackgroundResource(2131230911);
        this.retryButton.setOnClickListener(new ActivityActionClickListener(this, 11));
        this.messageText.setOnClickListener(new ActivityClickListener(this, 9));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("initial_sync");
        intentFilter.addAction("session_expired");
        // The receiver is registered before the service may be started, so broadcasts sent from
        // then on reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.syncReceiver, intentFilter);
        // SplashActivity passes true when pending sync steps exist; SetupDoneActivity passes
        // false, which leaves the service unstarted here.
        if (getIntent().hasExtra("should_start_service") && getIntent().getBooleanExtra("should_start_service", false)) {
            CommonHelper commonHelper = this.syncHelper;
            String canonicalName = InitialSyncService.class.getCanonicalName();
            commonHelper.getClass();
            if (!CommonHelper.isServiceRunning(this, canonicalName)) {
                startService(new Intent(this, InitialSyncService.class));
            }
        }
        // A SyncServiceCheckTask is posted 2 seconds later, whatever the extra said.
        new Handler().postDelayed(new SyncServiceCheckTask(this), 2000);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("sync_page_opened"));
    }

    @Override
    protected final void onDestroy() {
        // Unregistered before super, so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.syncReceiver);
        super.onDestroy();
    }
    //endregion
}
