package com.dalsanix.anywhereworks.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R

/**
 * Confirmation shown once InvitePeopleByEmailActivity has sent its invitations (no extras). "Invite
 * more people" goes back to the invite screen (ActivityClickHandler 6); "Done" and back close it.
 */
class InviteFlowResponseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_flow_response)
        findViewById<View>(R.id.invite_flow_invite_more)!!.setOnClickListener(ActivityClickHandler(this, 6))
        findViewById<View>(R.id.invite_flow_done)!!.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Slides back down, the reverse of the activity_down_to_up it came in with.
        overridePendingTransition(R.anim.activity_nothing, R.anim.go_down_activity)
    }
}
