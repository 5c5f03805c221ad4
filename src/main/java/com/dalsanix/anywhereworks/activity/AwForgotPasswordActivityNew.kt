/*
 * Runs the password reset screen: the activity meets the ActivityScopedView contract by passing
 * finishing, toasts and progress dialogs to BaseView.BaseViewHelper, and it creates a
 * ForgotPasswordPresenter in onCreate that does the reset work. The companion handlers are entry
 * points for click and focus listeners: submit sends the trimmed input to the presenter, back asks
 * the presenter to close, and focus restyles the input field. All three read the binding and
 * presenter, so they work only after onCreate has assigned them.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R
import contracts.ActivityScopedView
import contracts.BaseView
import app.ui.binding.SearchFormBinding
import app.ui.listeners.BackNavigationClickListener
import app.ui.listeners.ForgotPasswordFocusListener
import app.presenter.ForgotPasswordPresenter

class AwForgotPasswordActivityNew  :ActivityScopedView, AppCompatActivity() {

    /**
     * Held only so the presenter can store and fetch the current dialog through setDialog and
     * getDialog2.
     */
    private var dialog: Dialog? = null
    override fun dismissDialogAndFinish(pContext: Context,isSendDataNeeded: Boolean) {
        BaseView.BaseViewHelper.dismissAndFinish(this,isSendDataNeeded,pContext)
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        BaseView.BaseViewHelper.showToastMessage(pToastValue, pContext)
    }


    override fun showConfirmDialog(context: Context) {
        throw NullPointerException()
    }
    override fun getDialog2(): Dialog? {
        return dialog
    }

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    /**
     * Returns the dialog the helper builds without storing it; it is kept only if setDialog is
     * called with it.
     */
    override fun createProgressDialog(pContext: Context, message: String?): Dialog {
        return BaseView.BaseViewHelper.showProgressDialog(this, message, pContext)
    }

    private val logTag = "AwForgotPasswordActivityNew"
    private lateinit var awForgotPasswordActivityNewBinding: SearchFormBinding
    private lateinit var mAWForgotPasswordPresenter: ForgotPasswordPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         awForgotPasswordActivityNewBinding =SearchFormBinding.inflate(layoutInflater)
        setContentView(awForgotPasswordActivityNewBinding.root)
        // The presenter gets this activity for both constructor arguments.
        mAWForgotPasswordPresenter = ForgotPasswordPresenter(this,this)
        awForgotPasswordActivityNewBinding.queryInput.onFocusChangeListener = ForgotPasswordFocusListener(this)
        awForgotPasswordActivityNewBinding.statusText.setOnClickListener(ViewClickDispatcher(this, 3))
        awForgotPasswordActivityNewBinding.resultContainer.setOnClickListener(BackNavigationClickListener(this, 4))
    }
    companion object {

        @JvmStatic
        fun onSubmitClicked(activity: AwForgotPasswordActivityNew) {
            activity.mAWForgotPasswordPresenter.sendResetEmail(activity.awForgotPasswordActivityNewBinding.queryInput.text.toString().trim())
        }

        @JvmStatic
        fun onBackClicked(activity: AwForgotPasswordActivityNew) {
            activity.mAWForgotPasswordPresenter.close()
        }


        @JvmStatic
        fun onEmailFocusChanged(activity: AwForgotPasswordActivityNew) {
            Log.d(activity.logTag, "EDIT TEXT FOCUS CHECK : on Focus " )
            // Applies only while titleText is not visible; after the first pass it is visible, so
            // later focus changes only log.
            if( activity.awForgotPasswordActivityNewBinding.titleText.visibility != View.VISIBLE) {
                val edtTxtMyDraw: Drawable? = activity.getDrawable(R.drawable.ac_underline)
                activity.awForgotPasswordActivityNewBinding.queryInput.background = edtTxtMyDraw
                // The hint is cleared as titleText becomes visible, so the two texts are never
                // shown together.
                activity.awForgotPasswordActivityNewBinding.queryInput.hint=""
                activity.awForgotPasswordActivityNewBinding.titleText.visibility = View.VISIBLE
            }
        }
    }
}
