/*
 * Drives the email step of a login dialog: the user types or picks an account email, and the
 * fragment checks it and hands off to another screen through RouteUtil. Three entry points can
 * trigger a hand-off: the Next button, which validates the email and asks EmailViewModel to check
 * the account; a password field that the system can autofill, which routes straight away once both
 * values are present; and picking a saved user from the email popup. Each route first hides the
 * parent fragment, then opens the target with a Bundle. Two LiveData streams from the
 * activity-scoped EmailViewModel feed back into the UI: one carries the account-check result, and
 * the other drives the Next button's start and stop state.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.widget.EmailInputEnableAutofillView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.dialog.LoginDialogHostFragment

class LoginDialogEmailFragment : BaseFragment() {
    /**
     * Written only in setSelectedUserInfo and read there for the routed user id; nothing else in
     * this class reads it.
     */
    var currentSelectedUser: UserListInfo? = null

    // Both view models are scoped to the hosting activity
    private val emailViewModel: EmailViewModel by viewModels({ requireActivity() })
    /**
     * Scoped to the activity like emailViewModel, so the host and any sibling fragments share the
     * same instance.
     */
    val reportViewModel: AnalyticsReportViewModel by viewModels({ requireActivity() })

    /**
     * Kept as a field so every observe call passes the same instance; LiveData does not add an
     * observer again when it is already registered with the same owner.
     */
    private val operationResultObserver = Observer<Int> {
        this.onEmailOperationResult(it)
    }

    override fun layoutId(): Int {
        return R.layout.uc_login_dialog_email
    }

    /**
     * Every view lookup goes through view?, so if the view is not yet created each step is skipped
     * silently instead of failing.
     */
    override fun setup() {
        this.view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.toggleExpand(true)
        this.view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setImeActionDoneAndRelatedButton(this.view?.findViewById(R.id.btnNext))
        this.view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener {
            override fun onEmailSelected(userListInfo: UserListInfo) {
                this@LoginDialogEmailFragment.closeInput()
                setSelectedUserInfo(userListInfo)
            }
        })
        this.view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setShowPopupListMaxCount(3.5f)
        // afterTextChanged fires on every edit, so a routed login starts as soon as the email and
        // the filled password are both non-empty and the email passes validation.
        this.view?.findViewById<EditText>(R.id.etAutofillPassword)?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val userName = this@LoginDialogEmailFragment.view
                        ?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.email
                val password = this@LoginDialogEmailFragment.view
                        ?.findViewById<EditText>(R.id.etAutofillPassword)?.text?.toString()
                if (userName.isNullOrEmpty() || password.isNullOrEmpty()) {
                    return
                }
                val isRegexEmail = emailViewModel.isValidEmail(requireActivity(), userName)
                if (!isRegexEmail) {
                    this@LoginDialogEmailFragment.view
                            ?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setTextRuleError()
                    return
                }
                // The keyboard closes and the parent hides before routing, so the dialog is out of
                // the way when the next screen opens.
                this@LoginDialogEmailFragment.closeInput()
                (this@LoginDialogEmailFragment.parentFragment)?.hide()
                val bundle = Bundle()
                bundle.putString(StringFog.decrypt(""), userName)
                bundle.putString(StringFog.decrypt(""), password)
                bundle.putInt(StringFog.decrypt(""), 1)
                bundle.putInt(StringFog.decrypt(""), 4)
                bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
                RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle, false)
            }
        })
        // Sets only the initial enabled state from whatever email is already present; later
        // changes reach the button through the related edit text passed on the next line.
        this.view?.findViewById<SendButton>(R.id.btnNext)?.isEnabled = !this@LoginDialogEmailFragment.view
                ?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.email.isNullOrEmpty()
        this.view?.findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(this.view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.editText)
        // The account check is asynchronous: this handler only starts it, and the outcome arrives
        // through the accountCheckResult observer registered below.
        this.view?.findViewById<SendButton>(R.id.btnNext)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@LoginDialogEmailFragment.closeInput()
                val isRegexEmail = emailViewModel.isValidEmail(requireActivity(), this@LoginDialogEmailFragment.view
                        ?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.email)
                if (!isRegexEmail) {
                    this@LoginDialogEmailFragment.view
                            ?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setTextRuleError()
                    return
                }
                emailViewModel.checkAccount(requireActivity(), this@LoginDialogEmailFragment.view
                        ?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.email)
                // The event is reported only when this fragment sits inside
                // LoginDialogHostFragment; under any other parent, the click still checks the
                // account but reports nothing.
                if (this@LoginDialogEmailFragment.parentFragment is LoginDialogHostFragment) {
                    reportViewModel.reportEvent(StringFog.decrypt(""), StringFog.decrypt(""))
                }
            }
        })

        // Tied to viewLifecycleOwner, so this observer is removed when the view is destroyed and
        // added again on the next setup.
        emailViewModel.accountCheckResult.observe(viewLifecycleOwner, Observer<PassportAccountCheckResult> {
            this@LoginDialogEmailFragment.run {
                routeAccountCheckResult(it)
            }
        })

        // Unlike the account-check observer, this one is bound to the fragment's own lifecycle, so
        // it stays registered across view recreation until the fragment is destroyed.
        emailViewModel.emailOperationResult.observe(this@LoginDialogEmailFragment, operationResultObserver)

        (this.parentFragment)?.requireView()?.let {
            this@LoginDialogEmailFragment.view
                    ?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setAutoScrollConfig(it)

        }
    }


    /**
     * Builds the route from the current email text, not from the result. For example, if
     * isPassportCreated is true, the bundle gets 4. If it is false, the bundle gets 5 plus
     * isValidFlag as a boolean.
     */
    private fun routeAccountCheckResult(result: PassportAccountCheckResult) {
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), this@LoginDialogEmailFragment.view
                ?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.email)
        bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        bundle.putInt(StringFog.decrypt(""), 1)
        if (result.isPassportCreated) {
            bundle.putInt(StringFog.decrypt(""), 4)
        } else {
            bundle.putInt(StringFog.decrypt(""), 5)
            bundle.putBoolean(StringFog.decrypt(""), result.isValidFlag)
        }
        (this.parentFragment)?.hide()
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle, false)
    }

    /**
     * Only the value 1 starts the button's progress state; every other value, including 0 or
     * negative numbers, stops it.
     */
    private fun onEmailOperationResult(result: Int) {
        when (result) {
            1 -> {
                this@LoginDialogEmailFragment.view?.findViewById<SendButton>(R.id.btnNext)?.start()
            }
            else -> {
                this@LoginDialogEmailFragment.view?.findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }
    }

    /**
     * Returns without routing when the user is null, has a null name, or has the same name as the
     * email already typed, so re-picking the current account does nothing.
     */
    private fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        userListInfo?.run {
            val selectedUserName = userListInfo.name ?: return
            val inputUserName = this@LoginDialogEmailFragment.view
                    ?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.email
            if (TextUtils.equals(selectedUserName, inputUserName)) {
                return
            }
            this@LoginDialogEmailFragment.currentSelectedUser = userListInfo
            (this@LoginDialogEmailFragment.parentFragment)?.hide()
            val bundle = Bundle()
            // Routes by the stored user's userid rather than by the name compared above.
            bundle.putString(StringFog.decrypt(""), this@LoginDialogEmailFragment.currentSelectedUser?.userid)
            bundle.putInt(StringFog.decrypt(""), 1)
            bundle.putInt(StringFog.decrypt(""), 4)
            bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
            RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle, false)
        }
    }

    /**
     * Adds nothing beyond the base call; the viewLifecycleOwner observer detaches on its own here,
     * while the operation-result observer outlives the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
