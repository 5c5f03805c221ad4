/*
 * Screen for requesting a password-reset email. onCreate inflates the layout, colours the status
 * bar, creates ForgotPasswordPresenter2 and attaches listener objects to the submit and cancel
 * buttons. The companion functions give those listeners access to the presenter: submitting trims
 * the email field before calling sendResetEmail, and cancelling calls showScreen. BaseView
 * callbacks go to BaseViewHelper, and the current progress dialog is stored in progressDialog.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dalsanix.anywhereworks.R
import contracts.BaseView.BaseViewHelper
import contracts.BaseView
import app.ui.binding.ActivityBrandingResetPasswordBinding
import app.ui.listeners.BrandingResetClickListener
import app.ui.listeners.NavigationClickDispatcher
import app.presenter.ForgotPasswordPresenter2

class BrandingResetPasswordActivityNew : AppCompatActivity(), BaseView {

    private var progressDialog: Dialog? = null
    private lateinit var mBrandingForgotPasswordPresenter: ForgotPasswordPresenter2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityBrandingResetPasswordBinding.inflate(
            layoutInflater
        )

        setContentView(binding.rootLayout)

        // Set status bar color
        window.statusBarColor = ContextCompat.getColor(
            this,
            R.color.colorPrimary
        )

        // Initialize presenter
        mBrandingForgotPasswordPresenter = ForgotPasswordPresenter2(this, this)

        // Button click listeners
        binding.submitButton.setOnClickListener(
            BrandingResetClickListener(
                this,
                binding
            )
        )

        binding.cancelButton.setOnClickListener(
            NavigationClickDispatcher(
                this,
                action = 4
            )
        )
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        BaseViewHelper.showToastMessage(pToastValue, pContext)
    }

    override fun showConfirmDialog(context: Context) {
        throw NullPointerException()
    }

    override fun dismissDialogAndFinish(pContext: Context, finish: Boolean) {
        // Passes the caller's finish flag through, so the caller decides whether the screen
        // closes.
        BaseViewHelper.dismissAndFinish(this, finish, pContext)
    }

    override fun createProgressDialog(pContext: Context, message: String?): Dialog? {
        return BaseViewHelper.showProgressDialog(this, message, pContext)
    }

    override fun getDialog2(): Dialog? {
        return progressDialog
    }

    override fun setDialog(progressDialog: Dialog?) {
        this.progressDialog = progressDialog
    }

    companion object {


         @JvmStatic fun onSubmitClicked(
            activity: BrandingResetPasswordActivityNew,
            binding: ActivityBrandingResetPasswordBinding
        ) {
            val email = binding.emailInput.text.toString().trim()
            activity.mBrandingForgotPasswordPresenter.sendResetEmail(email)
        }

        fun onCancelClicked(activity: BrandingResetPasswordActivityNew) {
            activity.mBrandingForgotPasswordPresenter.showScreen()
        }
    }
}
