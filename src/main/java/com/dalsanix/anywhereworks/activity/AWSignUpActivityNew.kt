/*
 * Provides a sign-up screen: it finds its views, builds a Google sign-in client that requests
 * email, and hands the activity and client to SignUpPresenter. Email and password sign-up goes
 * straight to the presenter. Google sign-in is launched here with RC_SIGN_IN, and its result data
 * is passed back to the presenter in onActivityResult. The presenter calls back through the
 * IntentHandlerView overrides for progress, toasts, network checks and navigation.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import contracts.IntentHandlerView
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.presenter.SignUpPresenter

/**
 * Request code for the Google sign-in launch; onActivityResult forwards only results carrying it.
 */
private const val RC_SIGN_IN = 1003
private const val TAG = "AWSignUpActivityNew"

class AWSignUpActivityNew : Activity(), IntentHandlerView {

    private lateinit var mUserEmailET: LatoEditText
    private lateinit var mPasswordET: LatoEditText
    /**
     * Link that switches to the login screen.
     */
    private lateinit var mSigninBT: LinearLayout
    private lateinit var mSignUpBT: TextView
    private lateinit var mGoogleSignUpBT: LinearLayout
    private lateinit var mEmailIndicator: LatoTextView
    private lateinit var mPasswordIndicator: LatoTextView
    private lateinit var mSignUpPresenter: SignUpPresenter
    /**
     * Set in onCreate, before any listener is attached, so the click path can assert it non-null.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Set only by showProgress, so showProgress must run before dismissDialog, or that call throws
     * on the uninitialized property.
     */
    private lateinit var mDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // Each lookup asserts non-null, so every id must exist in activity_sign_up or onCreate
        // throws.
        mUserEmailET = findViewById(R.id.et_email)!!
        mPasswordET = findViewById(R.id.et_password)!!
        mSignUpBT = findViewById(R.id.btn_signup)!!
        mGoogleSignUpBT = findViewById(R.id.google_signup)!!
        mEmailIndicator = findViewById(R.id.txt_email_indicator)!!
        mPasswordIndicator = findViewById(R.id.txt_password_indicator)!!
        mSigninBT = findViewById(R.id.sign_in)!!

        PreferenceHelper(this)

        // The default sign-in scope plus requestEmail makes the returned account carry the email
        // address.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        CommonHelper()

        mSignUpPresenter = SignUpPresenter(this, this, googleSignInClient)

        // Finishing after the launch keeps this screen off the back stack.
        mSigninBT.setOnClickListener {
            startActivity(Intent(this, AWLoginActivityNew::class.java))
            finish()
        }
        mSignUpBT.setOnClickListener { onSignUpClick() }
        mGoogleSignUpBT.setOnClickListener { onGoogleSignInClick() }
        mUserEmailET.setOnFocusChangeListener { _, _ -> highlightField("Email") }
        mPasswordET.setOnFocusChangeListener { _, _ -> highlightField("Password") }
    }

    fun onSignUpClick() {
        // Fields are trimmed here, and validation is left to the presenter.
        val email = mUserEmailET.text.toString().trim()
        val password = mPasswordET.text.toString().trim()
        mSignUpPresenter.validateAndSignUp(email, password)
    }

    fun onGoogleSignInClick() {
        // Repeats the isNetworkAvailable check; sign-in launches only with a connected active
        // network, otherwise a toast is shown.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        if (netInfo != null && netInfo.isConnected) {
            val signInIntent = googleSignInClient!!.signInIntent
            Log.i(TAG, "GOOGLE SIGN IN RESULT $signInIntent")
            startActivityForResult(signInIntent, RC_SIGN_IN)
        } else {
            DialogHelper.showToast(this, "There is no internet connection")
        }
    }

    override fun showProgress() {
        mDialog = DialogHelper.showMessageDialog(this, "Signing up...")
    }

    override fun dismissDialog() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    override fun showToast(message: String?) {
        // Show a toast message
        DialogHelper.showToast(this, message)
    }

    /**
     * Any value other than "Email", including null, takes the password branch. The indicator check
     * makes each restyle happen once.
     */
    fun highlightField(field: String?) {
        Log.d(TAG, "EDIT TEXT FOCUS CHECK : on Focus ")
        when (field) {
            "Email" -> {
                if(!mEmailIndicator.isVisible){
                    mUserEmailET.background = getDrawable(R.drawable.outline_borders)
                    mUserEmailET.hint = ""
                    mEmailIndicator.isVisible = true
                }
            }

            else -> {
                if (!mPasswordIndicator.isVisible){
                    mPasswordET.background = getDrawable(R.drawable.outline_borders)
                    mPasswordET.hint = ""
                    mPasswordIndicator.isVisible = true
                }
            }
        }

    }

    override fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        return netInfo != null && netInfo.isConnected
    }

    /**
     * Lets the presenter navigate by starting whatever intent it builds.
     */
    override fun handleIntent(intent: Intent?) {
        startActivity(intent)
    }

    /**
     * The result code is not checked, so the presenter also gets the data from cancelled or failed
     * sign-ins. Results with other request codes are dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_IN) {
            mSignUpPresenter.handleGoogleResult(data)

        }
    }

    companion object {
        const val DEFAULT_RESULT = 0
    }
}
