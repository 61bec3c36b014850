/*
 * Lets the user turn off the security password by entering it. The confirm button calls
 * confirmClose, which validates the input and asks securityViewModel to close the password. The
 * close-result stream then drives the button's progress state. On success it shows a toast,
 * disables back and, after 800 ms, publishes a switch-changed result whose observer finishes the
 * screen. The screen also offers a password reset and alternative email or mobile buttons, shown
 * only for login types that are integrated and filled in on the account.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.FAQServiceManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityClosePasswordResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.base.widget.UCNormalIconButton

class CloseSecurityPwdFragment : BaseUCFragment() {

    /**
     * Falls back to an empty tag when there are no arguments; the back button hands it to
     * showPreviousFromBackStack.
     */
    private val showPreviousFragmentTag by lazy {
        arguments?.getString(StringFog.decrypt(""))
            ?: ""
    }

    override fun layoutId(): Int {
        return R.layout.uc_close_security_pwd_fragment
    }

    override fun onResume() {
        super.onResume()
        // Hides the keyboard each time the screen returns to the foreground.
        closeInput()
    }

    override fun setup() {
        hideTitle()
        view?.findViewById<TextView>(R.id.tvContentTitle)?.text = getStringById(R.string.sdk_close_security_pwd_title)
        showRightButton()
        // Restores the tagged earlier screen before finishing this one.
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack(showPreviousFragmentTag)
            finish()
        }
        view?.findViewById<ImageView>(R.id.ivRight)?.setImageResource(R.drawable.uc_header_service)
        view?.findViewById<ImageView>(R.id.ivRight)?.setOnClickListener {
            FAQServiceManager.showFAQForCloseSecurityPwd(requireActivity(), StringFog.decrypt(""))
        }

        setLastVisibleViewOpenedKeyboard(view?.findViewById<SendButton>(R.id.btnConfirmBtn))

        // The button starts disabled, and the password field is then registered with it as its
        // related input.
        view?.findViewById<SendButton>(R.id.btnConfirmBtn)?.isEnabled = false
        view?.findViewById<SendButton>(R.id.btnConfirmBtn)?.addRelatedEditText(view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.editText)

        view?.findViewById<SendButton>(R.id.btnConfirmBtn)
            ?.setOnClickListener {
                confirmClose()
            }
        view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.let {
            it.setTextHint(getStringById(R.string.sdk_set_new_security_pwd_inputbox))
            it.setDefaultVisible(true)
            it.setImeActionDoneAndRelatedButton(view?.findViewById<SendButton>(R.id.btnConfirmBtn))
            it.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        }
        setLastEditText(view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.editText)

        view?.findViewById<TextView>(R.id.tvResetSecurityPwd)?.setOnClickListener {
            closeInput()
            accountInfo?.let {
                ResetPwdServiceManager.showResetSecurityPassword(
                    this,
                    it,
                    StringFog.decrypt("")
                )
            }
        }
        view?.findViewById<UCNormalIconButton>(R.id.btnEmail)
            ?.setOnClickListener {
                closeInput()
                openFragment(StringFog.decrypt(""))
            }
        view?.findViewById<UCNormalIconButton>(R.id.btnMobile)
            ?.setOnClickListener {
                closeInput()
                openFragment(StringFog.decrypt(""))
            }

        // Both observers use viewLifecycleOwner, so they are detached with the view and are not
        // stacked when the view is recreated.
        securityViewModel.getSecurityClosePasswordLiveData().observe(viewLifecycleOwner,
            Observer<SecurityClosePasswordResult> { result ->
                handleCloseResult(result)
            })

        securityViewModel.getSecurityPwdSwitchChangedLiveData().observe(viewLifecycleOwner,
            Observer<SecurityPwdSwitchChangedResult> { result ->
                if (result.isSuccess) {
                    // Only a successful switch result closes the screen; handleCloseResult posts
                    // one after a successful close.
                    finish()
                }
            })

        if (!hasPassportAndBind()) {
            // Accounts for which hasPassportAndBind is false lose the whole rlOperation area.
            view?.findViewById<RelativeLayout>(R.id.rlOperation)?.visibility = View.GONE
        }

        // Offer the other verification ways only for a bound email or mobile
        if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo?.email.isNullOrEmpty() && LoginTypeMananger.hasMobileIntegrated() && !accountInfo?.mobile.isNullOrEmpty()) {
            // Both ways are available, so both buttons are shown.
            view?.findViewById<LinearLayout>(R.id.llOther)?.visibility = View.VISIBLE
            view?.findViewById<UCNormalIconButton>(R.id.btnEmail)?.visibility =
                View.VISIBLE
            view?.findViewById<UCNormalIconButton>(R.id.btnMobile)?.visibility =
                View.VISIBLE
        } else if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo?.email.isNullOrEmpty()) {
            // Example: email integrated with an address but mobile empty lands here, so only the
            // email button shows.
            view?.findViewById<LinearLayout>(R.id.llOther)?.visibility = View.VISIBLE
            view?.findViewById<UCNormalIconButton>(R.id.btnEmail)?.visibility =
                View.VISIBLE
            view?.findViewById<UCNormalIconButton>(R.id.btnMobile)?.visibility =
                View.GONE
        } else if (LoginTypeMananger.hasMobileIntegrated() && !accountInfo?.mobile.isNullOrEmpty()) {
            // Mobile only: the email button is hidden.
            view?.findViewById<LinearLayout>(R.id.llOther)?.visibility = View.VISIBLE
            view?.findViewById<UCNormalIconButton>(R.id.btnMobile)?.visibility =
                View.VISIBLE
            view?.findViewById<UCNormalIconButton>(R.id.btnEmail)?.visibility =
                View.GONE
        } else {
            // With no usable email or mobile, the whole row of alternatives is hidden.
            view?.findViewById<LinearLayout>(R.id.llOther)?.visibility = View.GONE
        }

        // The !! throws if the view or rl_background is missing, so this must run while the view
        // exists.
        view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.setAutoScrollConfig(
            view?.findViewById<LinearLayout>(R.id.rl_background)!!,
            view?.findViewById<TextView>(R.id.tvResetSecurityPwd)
        )
    }

    /**
     * An invalid password marks the field with a rule error and sends no request. Otherwise the
     * same value goes to closeSecurityPwd.
     */
    private fun confirmClose() {
        closeInput()
        val pwd = view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.password
        if (!securityViewModel.validatePassword(requireActivity(), pwd)) {
            view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.setTextRuleError()
            return
        }
        securityViewModel.closeSecurityPwd(requireActivity(), pwd)
    }

    /**
     * Checks run in a fixed order: isRunning, then isComplete, and success is only looked at when
     * neither flag is set.
     */
    fun handleCloseResult(result: SecurityClosePasswordResult) {
        if (result.isRunning) {
            view?.findViewById<SendButton>(R.id.btnConfirmBtn)?.start()
        } else if (result.isComplete) {
            view?.findViewById<SendButton>(R.id.btnConfirmBtn)?.stop()
        } else {
            if (result.isSuccess) {
                ToastUtil.showToastShort(activity, R.string.sdk_close_security_pwd_success_message)
                // Disables back so the user cannot leave during the 800 ms delay before the screen
                // closes.
                view?.findViewById<ImageView>(R.id.ivBack)?.isEnabled = false
                // After 800 ms, writes a success value to the switch-changed stream, which fires
                // the observer in setup that finishes the screen. The task is scheduled through
                // runnableTaskHelper.
                postDelayed(800L, {
                    securityViewModel?.getSecurityPwdSwitchChangedLiveData()?.value =
                        SecurityPwdSwitchChangedResult(true)
                }, runnableTaskHelper)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
