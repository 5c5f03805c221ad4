/*
 * Shows the request-early-access screen by placing an EarlyAccessFragment in its container. The
 * back button is wired to a ProfileClickListener built with this activity and 13.
 */
package com.dalsanix.anywhereworks.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.ui.binding.RequestEarlyAccessBinding
import com.dalsanix.anywhereworks.R
import app.ui.listeners.ProfileClickListener
import app.ui.EarlyAccessFragment

class RequestEarlyAccess : AppCompatActivity() {

    private lateinit var binding: RequestEarlyAccessBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RequestEarlyAccessBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backButton.setOnClickListener(ProfileClickListener(this,13))

        // After recreation the fragment manager restores the existing fragment, so adding one only
        // on a fresh start avoids stacking duplicates.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.requestEarlyAccessFragment, EarlyAccessFragment())
                commit()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling to set the closing animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_down_exit)
    }

    companion object {
        const val defaultValue = 0
    }
}
