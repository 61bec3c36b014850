/*
 * Lets the user change a security password by entering the old password, a new one and the new one
 * again. `setup` wires the three password fields with hints, a focus chain and keyboard actions,
 * links them to a confirm button that starts disabled, and hooks the reset link and the optional
 * service icon. A confirm tap runs `validateAndSubmit`, which checks the fields in order and only
 * then asks `securityViewModel` to modify the password. The outcome comes back through a LiveData
 * observer that drives the button's progress state, a toast and a delayed close. A separately
 * observed reset result also closes the screen when it reports success.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.FAQServiceManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityModifyPasswordResult
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class ModifySecurityPwdFragment : BaseUCFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_modify_security_pwd_fragment
    }

    override fun setup() {
        setLastVisibleViewOpenedKeyboard(requireView().findViewById(R.id.btnConfirm))
        setLastEditText(view?.findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.editText)
        hideTitle()
        view?.findViewById<TextView?>(R.id.tvContentTitle)?.text = getStringById(R.string.sdk_modify_security_pwd_title)
        view?.findViewById<SendButton?>(R.id.btnConfirm)?.setOnClickListener {
            validateAndSubmit()
        }
        view?.findViewById<EmailPasswordView?>(R.id.llOldPwd)?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_old_inputbox))
        view?.findViewById<EmailPasswordView?>(R.id.llNewPwd)?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        view?.findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_reenter_new_inputbox))

        // Focus moves from the old field to the new field, then to the repeat field, so Next on
        // the keyboard walks the fields in entry order.
        view?.findViewById<EmailPasswordView?>(R.id.llOldPwd)?.setNextFocusEditText(view?.findViewById<EmailPasswordView?>(R.id.llNewPwd)?.editText)
        view?.findViewById<EmailPasswordView?>(R.id.llNewPwd)?.setNextFocusEditText(view?.findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.editText)
        // The old field gets only the shared listener, while the new and repeat fields get
        // `focusChangeListener`, which also toggles the password hint and the reset link.
        view?.findViewById<EmailPasswordView?>(R.id.llOldPwd)?.editTextFocusChangeListener = commonEditTextFocusChangeListener
        view?.findViewById<EmailPasswordView?>(R.id.llNewPwd)?.editTextFocusChangeListener = focusChangeListener
        view?.findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.editTextFocusChangeListener = focusChangeListener

        // Only the repeat field gets the Done action tied to the confirm button; the other two get
        // Next. Every field's edit text is registered with the confirm button through
        // `addRelatedEditText`.
        listOf(requireView().findViewById<EmailPasswordView>(R.id.llOldPwd), requireView().findViewById<EmailPasswordView>(R.id.llNewPwd), requireView().findViewById<EmailPasswordView>(R.id.llReNewPwd)).forEach { emailPasswordView ->
            emailPasswordView.setDefaultVisible(false)
            if (emailPasswordView == requireView().findViewById<EmailPasswordView>(R.id.llReNewPwd)) {
                emailPasswordView.setImeActionDoneAndRelatedButton(requireView().findViewById(R.id.btnConfirm))
            } else {
                emailPasswordView.setImeActionNext()
            }
            requireView().findViewById<SendButton?>(R.id.btnConfirm)?.addRelatedEditText(emailPasswordView.editText)

        }
        // The button starts disabled, so no request can be sent before the fields are filled.
        view?.findViewById<SendButton?>(R.id.btnConfirm)?.isEnabled = false

        view?.findViewById<TextView?>(R.id.tvResetSecurityPwd)?.setOnClickListener {
            closeInput()
            // When `accountInfo` is null, tapping the link only closes the keyboard and opens
            // nothing.
            if (accountInfo != null) {
                ResetPwdServiceManager.showResetSecurityPassword(this@ModifySecurityPwdFragment, accountInfo!!, StringFog.decrypt(""))
            }
        }

        // Without a passport binding, the reset link is hidden and a service icon in the header
        // opens the FAQ instead.
        if (!hasPassportAndBind()) {
            view?.findViewById<TextView?>(R.id.tvResetSecurityPwd)?.visibility = View.GONE
            showRightButton()
            view?.findViewById<ImageView?>(R.id.ivRight)?.setImageResource(R.drawable.uc_header_service)
            view?.findViewById<ImageView?>(R.id.ivRight)?.setOnClickListener {
                FAQServiceManager.showFAQForCloseSecurityPwd(requireActivity(), StringFog.decrypt(""))
            }
        }

        // The branches are tested in order (running, complete, success), so each emission triggers
        // at most one action. Success shows a toast and closes the screen.
        securityViewModel.getSecurityModifyPasswordLiveData().observe(viewLifecycleOwner, Observer<SecurityModifyPasswordResult> { modifyPasswordResult ->
            if (modifyPasswordResult.isRunning) {
                view?.findViewById<SendButton?>(R.id.btnConfirm)?.start()
            } else if (modifyPasswordResult.isComplete) {
                view?.findViewById<SendButton?>(R.id.btnConfirm)?.stop()
            } else if (modifyPasswordResult.isSuccess) {
                ToastUtil.showToastShort(activity, R.string.sdk_modify_security_pwd_success_message)
                // The screen closes 800 ms later, so the toast is visible before the fragment
                // finishes.
                postDelayed(800L, {
                    finish()
                }, runnableTaskHelper)
            }
        })
        // This observer is registered with the fragment itself as owner, whereas the one above
        // uses `viewLifecycleOwner`.
        securityViewModel.getSecurityResetPasswordLiveData().observe(this, resetSuccessObserver)
        // `rl_background` is the scroll container for all three fields. The new and repeat fields
        // also pass `tvPwdHint`, so auto-scroll takes the hint below them into account.
        view?.findViewById<LinearLayout?>(R.id.rl_background)?.apply {
            view?.findViewById<EmailPasswordView?>(R.id.llOldPwd)?.setAutoScrollConfig(this)
            view?.findViewById<EmailPasswordView?>(R.id.llNewPwd)?.setAutoScrollConfig(this, view?.findViewById<TextView?>(R.id.tvPwdHint))
            view?.findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.setAutoScrollConfig(this, view?.findViewById<TextView?>(R.id.tvPwdHint))
        }
    }

    /**
     * With focus, the hint is shown and the reset link hidden. Without focus, the hint is hidden
     * and the link appears only if `hasPassportAndBind()` is true. For example, when focus leaves
     * the new field on an unbound account, both views end up gone.
     */
    private fun setHintVisible(hasFocus: Boolean) {
        view?.findViewById<TextView?>(R.id.tvPwdHint)?.visibility = if (hasFocus) View.VISIBLE else View.GONE
        view?.findViewById<TextView?>(R.id.tvResetSecurityPwd)?.visibility = if (hasFocus || !hasPassportAndBind()) View.GONE else View.VISIBLE
    }

    /**
     * The first check that fails marks its own field with a rule error, resets the frames of the
     * other two and returns. As a result, only one error shows at a time and nothing is sent until
     * all four checks pass.
     */
    private fun validateAndSubmit() {
        closeInput()
        val oldPassword = view?.findViewById<EmailPasswordView?>(R.id.llOldPwd)?.getPassword()
        val newPassword = view?.findViewById<EmailPasswordView?>(R.id.llNewPwd)?.getPassword()
        val repeatNewPassword = view?.findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.getPassword()
        if (!securityViewModel.checkPassword(requireActivity(), oldPassword)) {
            view?.findViewById<EmailPasswordView?>(R.id.llOldPwd)?.setTextRuleError()
            view?.findViewById<EmailPasswordView?>(R.id.llNewPwd)?.changeBoxFrameResource(false)
            view?.findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.changeBoxFrameResource(false)
            return
        }
        if (!securityViewModel.checkPassword(requireActivity(), newPassword)) {
            view?.findViewById<EmailPasswordView?>(R.id.llNewPwd)?.setTextRuleError()
            view?.findViewById<EmailPasswordView?>(R.id.llOldPwd)?.changeBoxFrameResource(false)
            view?.findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.changeBoxFrameResource(false)
            return
        }
        if (!securityViewModel.checkPassword(requireActivity(), repeatNewPassword)) {
            view?.findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.setTextRuleError()
            view?.findViewById<EmailPasswordView?>(R.id.llOldPwd)?.changeBoxFrameResource(false)
            view?.findViewById<EmailPasswordView?>(R.id.llNewPwd)?.changeBoxFrameResource(false)
            return
        }
        // The equality check runs last, after each password has passed `checkPassword` on its own.
        // A mismatch is reported on the repeat field.
        if (!emailViewModel.checkPasswordEqualsRule(requireActivity(), newPassword, repeatNewPassword)) {
            view?.findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.setTextRuleError()
            view?.findViewById<EmailPasswordView?>(R.id.llOldPwd)?.changeBoxFrameResource(false)
            view?.findViewById<EmailPasswordView?>(R.id.llNewPwd)?.changeBoxFrameResource(false)
            return
        }
        // The repeated password is sent along with the old and new ones. The result arrives
        // through the modify-password LiveData observed in `setup`.
        securityViewModel.modifySecurityPwd(requireActivity(), oldPassword, newPassword, repeatNewPassword)
    }

    /**
     * Shows or hides the hint first, then delegates to the shared listener, so the new and repeat
     * fields keep the common focus behaviour of the old field.
     */
    private val focusChangeListener = object : BaseInputView.EditTextFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            setHintVisible(hasFocus)
            commonEditTextFocusChangeListener.onFocusChange(v, hasFocus)
        }
    }
    /**
     * Only a successful reset closes the screen; any other reset result is ignored here.
     */
    private val resetSuccessObserver = Observer<SecurityResetPasswordResult> { result ->
        if (result.isSuccess) {
            finish()
        }
    }
}
