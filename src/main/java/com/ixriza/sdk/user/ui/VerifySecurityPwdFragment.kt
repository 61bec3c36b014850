/*
 * Shows a dialog-style screen that asks for the security password, checks it locally and then
 * hands it with `source` to `securityViewModel.verifySecurityPwd`. Results come back through
 * `onVerifySecurityPwdSuccess`, which runs or stops the done button's progress, closes the screen
 * on success, or locks every control and closes after a delay when verification is disabled.
 * `setup` must run first: it reads `source` from the arguments and wires the input, the buttons
 * and the LiveData observer. Two text links leave the screen, one opening another fragment and one
 * starting the reset flow.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class VerifySecurityPwdFragment : BaseUCFragment() {

    /**
     * Read from the fragment arguments in `setup`. It stays null when there are no arguments, and
     * it is sent with every verify request and echoed as `actionToken` when verification becomes
     * disabled.
     */
    private var source: String? = null

    // Set once verification has been locked; keeps the done button from being stopped again on completion
    private var disabled: Boolean = false

    override fun layoutId(): Int {
        return R.layout.uc_verify_security_pwd_fragment;
    }

    /**
     * Clearing focus on each resume stops the password field from regaining focus when the screen
     * comes back.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.editText?.clearFocus()
    }

    /**
     * The `when` checks the flags in order and only the first true one acts, so a result marked
     * both running and complete only starts the button. `disabled` is set only by the disabled
     * branch and is cleared when a new run starts, so a later completion does not stop the button
     * a second time.
     */
    override fun onVerifySecurityPwdSuccess(securityVerifyPasswordResult: SecurityVerifyPasswordResult) {
        when {
            securityVerifyPasswordResult.isRunning -> {
                view?.findViewById<SendButton>(R.id.btnDone)?.start()
                disabled = false
            }
            securityVerifyPasswordResult.isComplete -> {
                if (!disabled) {
                    view?.findViewById<SendButton>(R.id.btnDone)?.stop()
                }
            }
            securityVerifyPasswordResult.isSuccess -> {
                finish(this)
            }
            securityVerifyPasswordResult.isDisabled -> {
                disabled = true
                view?.findViewById<SendButton>(R.id.btnDone)?.stop()
                view?.findViewById<SendButton>(R.id.btnDone)?.isEnabled = false
                view?.findViewById<TextView>(R.id.tvCloseSecurityPwd)?.isEnabled = false
                view?.findViewById<TextView>(R.id.tvResetSecurityPwd)?.isEnabled = false
                // Close the dialog shortly after and publish the disabled state
                postDelayed(this, 800L, {
                    finish(this)
                    securityViewModel.getSecurityVerifyPasswordLiveData()?.value = SecurityVerifyPasswordResult(isDisabled = true, actionToken = source)
                }, runnableTaskHelper)
            }
        }

    }

    /**
     * The content width is a fraction of the screen width, truncated by `toInt`: for a 1000 px
     * wide screen this gives 410 px in landscape and 810 px in portrait, and the height always
     * wraps its content.
     */
    override fun resetDimension() {
        if (isLandscape(this)) {
            view?.findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            view?.findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.width =
                (getScreenWidth(requireActivity()) * 0.41).toInt()
        } else {
            view?.findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            view?.findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.width =
                (getScreenWidth(requireActivity()) * 0.81).toInt()
        }
    }

    override fun setup() {
        source = arguments?.getString(StringFog.decrypt(""))

        mRootView?.setBackgroundColor(resources.getColor(R.color.uc_login_dialog_mask_bg_color))
        view?.findViewById<LinearLayout>(R.id.llContent)
            ?.setBackgroundResource(R.drawable.uc_login_dialog_bg)
        hideHeader()
        view?.findViewById<ImageView>(R.id.ivDialogClose)?.setOnClickListener {
            finish(this)
        }
        // The done button starts disabled, and `addRelatedEditText` links it to the password
        // field's text.
        view?.findViewById<SendButton>(R.id.btnDone)?.isEnabled = false
        view?.findViewById<SendButton>(R.id.btnDone)
            ?.addRelatedEditText(view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.editText)

        view?.findViewById<SendButton>(R.id.btnDone)?.setOnClickListener {
            verifySecurityPassword()
        }
        view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)
            ?.setTextHint(getStringById(this, R.string.sdk_close_security_pwd_inputbox))
        view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.setDefaultVisible(true)
        // The keyboard's Done action on the password field is tied to the done button.
        view?.findViewById<BaseInputView>(R.id.llSecurityPwd)?.setImeActionDoneAndRelatedButton(
            view?.findViewById<SendButton>(R.id.btnDone)
        )
        view?.findViewById<BaseInputView>(R.id.llSecurityPwd)
            ?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        // The close link hides the keyboard and clears focus, hides this screen only in landscape,
        // then opens another fragment with a one-entry bundle.
        view?.findViewById<TextView>(R.id.tvCloseSecurityPwd)?.setOnClickListener {
            closeInput(this)
            view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.clearFocus()
            if (isLandscape(this)) {
                hide(this)
            }
            val bundle = Bundle()
            bundle.putString(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            openFragment(
                StringFog.decrypt(""),
                bundle
            )
        }
        view?.findViewById<TextView>(R.id.tvResetSecurityPwd)?.setOnClickListener {
            closeInput(this)
            view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.clearFocus()
            // With no `accountInfo` the reset link does nothing; the screen is hidden only when
            // the reset flow actually starts.
            if (accountInfo != null) {
                hide(this)
                val bundle = Bundle()
                bundle.putString(
                    StringFog.decrypt(""),
                    StringFog.decrypt("")
                )
                ResetPwdServiceManager.showResetSecurityPassword(
                    this,
                    accountInfo!!,
                    StringFog.decrypt(""),
                    bundle
                )
            }
        }
        // The reset link is removed from the layout unless `hasPassportAndBind()` is true.
        if (!hasPassportAndBind()) {
            view?.findViewById<TextView>(R.id.tvResetSecurityPwd)?.visibility = View.GONE
        }
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed; a
        // successful switch change closes this screen.
        securityViewModel.getSecurityPwdSwitchChangedLiveData().observe(viewLifecycleOwner, Observer {
            if (it.isSuccess) {
                finish(this)
            }
        })
        // Auto-scroll for the input is set up only when `mRootView` exists, using `lrAction` as
        // the view to keep visible.
        mRootView?.let { rootView ->
            view?.findViewById<BaseInputView>(R.id.llSecurityPwd)?.setAutoScrollConfig(
                rootView, view?.findViewById<View>(
                    R.id.lrAction
                )
            )
        }
    }

    /**
     * Hides the keyboard and reads the password, which may be null. The network call happens only
     * after `validatePassword` accepts the value; otherwise the field shows its rule error and
     * nothing is sent.
     */
    private fun verifySecurityPassword() {
        closeInput(this)
        val password = view?.findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.password
        val passwordValidate = securityViewModel.validatePassword(requireActivity(), password)
        if (!passwordValidate) {
            view?.findViewById<BaseInputView>(R.id.llSecurityPwd)?.setTextRuleError()
            return
        }
        securityViewModel.verifySecurityPwd(requireActivity(), password, source)
    }

    /**
     * Returning true marks this fragment as dialog-style for `BaseUCFragment`.
     */
    override fun isDialogStyle(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
