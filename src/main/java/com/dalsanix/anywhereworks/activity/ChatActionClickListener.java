/*
 * Click handler for chat action buttons, built with the owning ChatActivity and an action code.
 * Code 0 opens a registration page in an external viewer, and every other code shows the
 * activity's reminders.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import app.config2.ServiceRegistry;

public final class ChatActionClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view0) {
        // Use a switch on actionType to handle various actions

        switch (actionType) {
            case 0:
                // Handle register action
                SharedPreferences preferences = activity.preferences;
                String brandId = preferences.getString("brand_id", "");
                // A stored register_link wins. Otherwise the form URL mapped to the saved brand_id
                // in ServiceRegistry.formUrls is used, and an empty brand_id is the key when none
                // is saved.
                String registerLink = preferences.getString(
                        "register_link", (String) ServiceRegistry.formUrls.get(brandId));

                // A null or empty link does nothing, so no viewer is launched.
                if (registerLink != null && !registerLink.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(registerLink));
                    activity.startActivity(intent);
                }
                break;

            default:
                // Handle the remaining cases
                ChatActivity.showReminders(activity);
                break;
        }
    }
    public final  int actionType;
    public final  ChatActivity activity;

    public  ChatActionClickListener(ChatActivity chatActivity, int actionType) {
        super();
        this.actionType = actionType;
        this.activity = chatActivity;
    }
}
