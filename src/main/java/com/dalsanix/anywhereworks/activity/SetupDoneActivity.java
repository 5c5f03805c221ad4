/*
 * Final step of setup with two choices: the title text opens the tour, and the next button enters
 * the app. The next button checks the sync_completed preference. When it is true the button
 * connects the web socket and opens navigation; otherwise it opens the sync screen. Every route
 * ends with finishAffinity, which closes this activity together with the earlier screens of the
 * task.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.helpers.PreferenceHelper;
import app.websocket.WebSocketManager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SetupDoneActivity extends FragmentActivity {
    SharedPreferences prefs;
    LatoTextView titleText, nextButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558491);

        this.titleText = (LatoTextView) findViewById(R.id.btn_title);
        this.nextButton = (LatoTextView) findViewById(R.id.next_button);
        LatoTextView a_w_version_text = (LatoTextView) findViewById(R.id.a_w_version_text);

        FirebaseAnalytics.getInstance(this);

        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        this.prefs = preferenceHelper.getPreferences();

        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetupDoneActivity setupDoneActivity = SetupDoneActivity.this;
                Intent intent = new Intent(setupDoneActivity, TourActivity.class);
                intent.putExtra("fromSettings", false);
                setupDoneActivity.startActivity(intent);
                setupDoneActivity.finishAffinity();
            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetupDoneActivity setupDoneActivity = SetupDoneActivity.this;
                // A missing key reads as false, so a device that never finished sync goes to the
                // sync screen.
                boolean syncCompleted = setupDoneActivity.prefs.getBoolean("sync_completed", false);
                if (syncCompleted) {
                    // The socket connection is started before navigation opens, as the splash
                    // screen also does after a completed sync.
                    WebSocketManager.getInstance(setupDoneActivity).connect(true);
                    setupDoneActivity.startActivity(new Intent(setupDoneActivity, NavigationActivity.class));
                    setupDoneActivity.finishAffinity();
                    return;
                }
                // should_start_service is false, so SyncActivity does not start InitialSyncService
                // from its own onCreate.
                setupDoneActivity.startActivity(new Intent(setupDoneActivity, SyncActivity.class).putExtra("should_start_service", false));
                setupDoneActivity.finishAffinity();
            }
        });
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }
}
