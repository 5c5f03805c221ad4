/*
 * Provides a login screen that inflates ProfileFormBinding, attaches handlers to its views, and
 * forwards each user action to a LoginPresenter. The presenter reports back through the
 * FragmentScopedView overrides below, which pass work to BaseViewHelper for toasts, confirm and
 * progress dialogs, and finishing. onCreate must create the presenter before any handler can fire,
 * and onStart asks it to sign out on every return to the foreground. Activity results and the
 * dialog the presenter stores are relayed through this class.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R
import contracts.BaseView.BaseViewHelper
import contracts.FragmentScopedView
import app.ui.binding.ProfileFormBinding
import app.presenter.LoginPresenter
import app.ui.listeners.LoginEditorActionListener

private const val TAG = "AWLoginActivityNew"
class AWLoginActivityNew : AppCompatActivity(), View.OnClickListener, FragmentScopedView {

    /**
     * Null until the presenter calls setDialog; getDialog2 returns whatever was stored last.
     */
    private var dialog: Dialog? = null
    /**
     * Assigned in onCreate before any listener is attached, so handlers never see it
     * uninitialized.
     */
    private lateinit var mAWBrandingPresenterImpl: LoginPresenter
    private lateinit var loginBindingAwLoginBinding: ProfileFormBinding

    /**
     * Only IME_ACTION_DONE submits phone and email text, with an empty string and false as the
     * last two arguments. It then returns true to consume the action; any other action returns
     * false.
     */
    fun onEditorAction(actionId: Int): Boolean {
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            mAWBrandingPresenterImpl.login(
                loginBindingAwLoginBinding.inputPhone.text.toString(),
                loginBindingAwLoginBinding.inputEmail.text.toString(),
                "",
                false
            )
            handled = true
        }
        return handled
    }

    /**
     * Holds the launch Intent read in onCreate to check the inactivated-account flag.
     */
    private var intent: Intent? = null

    /**
     * Opens sign-up through the presenter; bound to detailsContainer and to onNavigationClick.
     */
    fun onBrandingLoaded() {
        mAWBrandingPresenterImpl.openSignUp()
    }

    /**
     * Starts Google sign-in through the presenter; bound to valueAddress.
     */
    fun onBrandingFailed() {
        mAWBrandingPresenterImpl.signInWithGoogle()
    }

    /**
     * Runs on inputEmail focus changes, whether focus is gained or lost. The visibility check
     * makes the restyle happen once: after valueEmail is shown, later calls only log.
     */
    fun onPasswordFocusChanged() {
        Log.d(TAG, " EDIT TEXT FOCUS CHECK : on Foucs ")
        if (loginBindingAwLoginBinding.valueEmail.visibility != View.VISIBLE) {
            loginBindingAwLoginBinding.inputEmail.background = getDrawable(R.drawable.outline_borders)
            loginBindingAwLoginBinding.inputEmail.hint = ""
            loginBindingAwLoginBinding.valueEmail.visibility = View.VISIBLE
        }
    }

    /**
     * Opens forgot-password with the current phone text; bound to valuePhone and
     * onBackNavigationClick.
     */
    fun onLoginClicked() {
        mAWBrandingPresenterImpl.openForgotPassword(loginBindingAwLoginBinding.inputPhone.text.toString())
    }

    /**
     * Same one-time restyle as onPasswordFocusChanged, but for inputPhone and labelPhone,
     * triggered by inputPhone focus.
     */
    fun onEmailFocusChanged() {
        Log.d(TAG, "EDIT TEXT FOCUS CHECK : on Focus ")
        if (loginBindingAwLoginBinding.labelPhone.visibility != View.VISIBLE) {
            loginBindingAwLoginBinding.inputPhone.background = getDrawable(R.drawable.outline_borders)
            loginBindingAwLoginBinding.inputPhone.hint = ""
            loginBindingAwLoginBinding.labelPhone.visibility = View.VISIBLE
        }
    }

    /**
     * Issues the same login call as the keyboard DONE action, for the labelAddress click.
     */
    fun submitLogin() {
        mAWBrandingPresenterImpl.login(
            loginBindingAwLoginBinding.inputPhone.text.toString(),
            loginBindingAwLoginBinding.inputEmail.text.toString(),
            "",
            false
        )
    }

    /**
     * Receives clicks from labelName, labelEmail, valueName and valueExtra, matched on raw id
     * values. Two ids open terms and two dial the phone text; any other id does nothing.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            2131362149, 2131363573 -> mAWBrandingPresenterImpl.openTerms()
            2131362275, 2131363035 -> mAWBrandingPresenterImpl.dialPhone(loginBindingAwLoginBinding.inputPhone.text.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding has to exist before setContentView and before any handler reads its views.
        loginBindingAwLoginBinding = ProfileFormBinding.inflate(layoutInflater)
        setContentView(loginBindingAwLoginBinding.root)

        intent = getIntent()

        // The confirm dialog shows only when the extra is present and true; a missing or false
        // extra skips it.
        if (intent?.hasExtra("is_inactivated_account") == true) {
            val inactivatedAccount =
                intent?.getBooleanExtra("is_inactivated_account", false) ?: false
            if (inactivatedAccount) {
                BaseViewHelper.showConfirmDialogBox(this)
            }
        }

        // The activity is passed for both constructor arguments.
        mAWBrandingPresenterImpl = LoginPresenter(this, this)
        loginBindingAwLoginBinding.labelName.setOnClickListener(this)
        loginBindingAwLoginBinding.labelEmail.setOnClickListener(this)
        loginBindingAwLoginBinding.valueName.setOnClickListener(this)
        loginBindingAwLoginBinding.valueExtra.setOnClickListener(this)
        loginBindingAwLoginBinding.inputEmail.setOnEditorActionListener(LoginEditorActionListener(this))
        // The lambdas ignore both arguments, so every focus change calls the handler.
        loginBindingAwLoginBinding.inputPhone.setOnFocusChangeListener { _, _ -> onEmailFocusChanged() }
        loginBindingAwLoginBinding.inputEmail.setOnFocusChangeListener { _, _ -> onPasswordFocusChanged() }
        loginBindingAwLoginBinding.labelAddress.setOnClickListener { submitLogin() }
        loginBindingAwLoginBinding.valuePhone.setOnClickListener { onLoginClicked() }
        loginBindingAwLoginBinding.detailsContainer.setOnClickListener { onBrandingLoaded() }
        loginBindingAwLoginBinding.valueAddress.setOnClickListener { onBrandingFailed() }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from other screens, not only on first launch.
        mAWBrandingPresenterImpl.signOutIfLoggedOut()
    }

    override fun dismissDialogAndFinish(pContext: Context, finish: Boolean) {
        BaseViewHelper.dismissAndFinish(this, finish, pContext)
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        BaseViewHelper.showToastMessage(pToastValue, pContext)
    }

    override fun showConfirmDialog(context: Context) {
        BaseViewHelper.showConfirmDialogBox(context)
    }

    override fun getDialog2(): Dialog? {
        return dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded after super, with nothing filtered by request code here.
        mAWBrandingPresenterImpl.onActivityResult(pRequestCode = requestCode,
            resultCode = resultCode, data = data)
    }

    /**
     * The dialog is returned to the caller, not kept; getDialog2 sees it only after setDialog is
     * called with it.
     */
    override fun createProgressDialog(pContext: Context, message: String?): Dialog {
        return BaseViewHelper.showProgressDialog(this, message, pContext)
    }

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    companion object {
        /** The sign-in button's handler, as the shared click dispatchers name it. */
        @JvmStatic
        fun onActionClick(activity: AWLoginActivityNew) = activity.submitLogin()

        /** The forgot-password link's handler, as the shared click dispatchers name it. */
        @JvmStatic
        fun onBackNavigationClick(activity: AWLoginActivityNew) = activity.onLoginClicked()

        /** The sign-up link's handler, as the shared click dispatchers name it. */
        @JvmStatic
        fun onNavigationClick(activity: AWLoginActivityNew) = activity.onBrandingLoaded()

        /** The password field's keyboard action, as LoginEditorActionListener names it. */
        @JvmStatic
        fun handleEditorAction(activity: AWLoginActivityNew, actionId: Int) = activity.onEditorAction(actionId)
    }
}
