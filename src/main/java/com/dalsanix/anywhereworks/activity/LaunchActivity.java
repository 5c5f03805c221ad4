/*
 * Sets its layout, then at once opens AWLoginActivityNew and finishes itself, so the back button
 * never returns here. A custom transition animation is applied to the switch.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class LaunchActivity  extends Activity {

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(2131558470);
            TextView fullText = findViewById(2131362848);
            TextView orgBranded = findViewById(2131363433);
            startActivity(new Intent(LaunchActivity.this, AWLoginActivityNew.class));
            finish();
            overridePendingTransition(2130772021, 2130772026);
        }

}
