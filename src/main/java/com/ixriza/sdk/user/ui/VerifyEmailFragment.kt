/*
 * Shows the email verification screen. setup fills the email field from the fragment arguments or
 * the current account, and wires the Next button to emailViewModel.sendVerifyEmail. Progress comes
 * back through onEmailOperationResult, which starts or stops the SendButton. On success it shows a
 * tooltip and then marks the email as sent and closes the screen.
 */
package com.ixriza.sdk.user.ui

import base.ui.widget.dialog.tips.TooltipDialog
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * VerifyEmailFragment 验证邮箱页面
 */
class VerifyEmailFragment:BaseEmailFragment() {

    override fun layoutId(): Int {
        return R.layout.uc_verify_email_fragment
    }

    // 1: 发送中, 2: 发送成功, 其他: 失败
    override fun onEmailOperationResult(resultCode: Int) {
        when (resultCode) {
            1 -> {
                view?.findViewById<SendButton>(R.id.btnNext)?.start()
            }
            2-> {
                if (isLandscape()){
                    hide()
                }
                // The verifyEmailSent flag is set and finish is called only inside the tooltip
                // callback, not right after show. Observers react only once that callback fires.
                TooltipDialog.show(getStringById(R.string.sdk_email_confirmation_link_sent_tooltip), true, requireActivity()){
                    emailViewModel.verifyEmailSent().value = true
                    finish()
                }
            }
            else-> {
                view?.findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }

    }

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_email_verification_title))
        // The email falls back from the argument to the account name and then to an empty string,
        // so setEmail never receives null.
        val currentEmail = arguments?.getString(StringFog.decrypt("")) ?: accountInfo?.name ?: ""

        view?.findViewById<EmailInputView>(R.id.llEmail)?.apply {
            toggleExpand(false)
            editText?.hint = getStringById(R.string.sdk_uc_email_inputbox)
            setEmail(currentEmail)
            setImeActionDoneAndRelatedButton(this@VerifyEmailFragment.view?.findViewById<SendButton>(R.id.btnNext))
        }
        view?.findViewById<SendButton>(R.id.btnNext)?.apply {
            setOnClickListener {

                closeInput()
                // The email is read from the field at click time, so edits made after setup are
                // sent. It is null if the view is already gone.
                emailViewModel.sendVerifyEmail(requireActivity(), this@VerifyEmailFragment.view?.findViewById<EmailInputView>(R.id.llEmail)?.email)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
