// Stand-in for play-services-analytics (Universal Analytics), written for this project: no
// registry serves its classes.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Takes the install referrer broadcast; the campaign is logged, not sent. */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GoogleAnalytics", "campaign " + intent.getStringExtra("referrer"));
    }
}
