/*
 * Routes a fragment's password-reset requests to the screen that fits the integrated login
 * channels. Each entry point reads the email and mobile flags from LoginTypeMananger and then does
 * one of three things: opens a single fragment directly, shows UCResetPwdSelectorFragment so the
 * user can choose, or falls back to a UCCommonTipDialog whose buttons lead to FAQ pages. The UI
 * work runs inside fragment.apply, so openFragment and requireActivity act on the fragment passed
 * in. The selector paths first check ThrottlerFastClicksHelper, and quick repeated calls return
 * early.
 */
package com.ixriza.sdk.user.base

import android.os.Bundle

import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.ui.BaseFragment
import com.ixriza.sdk.user.ui.UCCommonTipDialog
import com.ixriza.sdk.user.ui.UCResetPwdSelectorFragment

object ResetPwdServiceManager {

    /**
     * Guide to password reset screen  引导进入重置密码界面
     */
    fun showResetPassword(fragment: BaseFragment, bundle: Bundle) {
        fragment.apply {
            // The result is unused, but requireActivity throws IllegalStateException when the
            // fragment isn't attached, so callers need an attached fragment.
            requireActivity()
            // When both channels are integrated, the choice goes to the selector. Otherwise email
            // wins over mobile, and with neither integrated the method does nothing.
            if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
                showResetPwdSelector(this, bundle)
                return
            }
            if (LoginTypeMananger.hasEmailIntegrated()) {
                openFragment(StringFog.decrypt(""), bundle)
                return
            }
            if (LoginTypeMananger.hasMobileIntegrated()) {
                openFragment(StringFog.decrypt(""), bundle)
                return
            }
        }
    }

    /**
     * Shows the reset password failure dialog, optionally offering email verification.
     */
    fun showResetPwdDialog(fragment: BaseFragment, bundle: Bundle, fragmentSource: String?, needVerifyEmail: Boolean = true, messageResId: Int?,email:String? = null) {
        fragment.apply {
            val activity = requireActivity()
            val dialog: UCCommonTipDialog = UCCommonTipDialog()
            // The dialog gets a copy of the bundle, so keys that the verify button adds later go
            // only into the original bundle passed to openFragment.
            dialog.arguments = Bundle(bundle)
            if (needVerifyEmail) {
                dialog.setTitle(true, R.string.sdk_fail_title)
                dialog.setMessage(messageResId)
                dialog.setPositiveButton(R.string.sdk_uc_btn_verify, UCCommonTipDialog.OnPositiveButtonClickListener {
                    // These keys are put in the bundle before openFragment so the opened screen
                    // receives both the flag and the source.
                    bundle.putBoolean(StringFog.decrypt(""), true)
                    bundle.putString(StringFog.decrypt(""), fragmentSource)
                    openFragment(StringFog.decrypt(""), bundle)
                    UserEventReportManager.getInstance().reportRestPwd(fragmentSource, null, StringFog.decrypt(""), null)
                    // All three buttons report the guide event, but only when an email was passed;
                    // a null or empty email skips the report.
                    if (!email.isNullOrEmpty())
                        UserEventReportManager.getInstance().reportEmailVerifyForGuide(this,StringFog.decrypt(""),email)
                })
                dialog.setNegativeButton(R.string.sdk_uc_btn_contactFaq, UCCommonTipDialog.OnNegativeButtonClickListener {
                    resetPwdWithFaq(activity, fragmentSource)
                    if (!email.isNullOrEmpty())
                        UserEventReportManager.getInstance().reportEmailVerifyForGuide(this,StringFog.decrypt(""),email)
                        })
                dialog.setOnCloseButtonClickListener(UCCommonTipDialog.OnCloseButtonClickListener {
                    if (!email.isNullOrEmpty())
                    UserEventReportManager.getInstance().reportEmailVerifyForGuide(this,StringFog.decrypt(""),email)
                })

            } else {
                // Without email verification, the dialog offers only the FAQ button and reports no
                // email guide event.
                dialog.setTitle(true, R.string.sdk_fail_title)
                dialog.setMessage(messageResId)
                dialog.setPositiveButton(R.string.sdk_uc_btn_contactFaq, UCCommonTipDialog.OnPositiveButtonClickListener { resetPwdWithFaq(activity, fragmentSource) })
            }
            UCCommonTipDialog.show(activity, dialog)
        }
    }

    /**
     *  Show the Choices for Reset Password   显示重置密码方式选择界面
     */
    fun showResetPwdSelector(fragment: BaseFragment, bundle: Bundle) {
        // A fast repeated call fails this check and returns before any selector is shown.
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) return
        fragment.apply {
            val activity = requireActivity()
            UCResetPwdSelectorFragment.showSelector(activity, true) { reason ->
                when (reason) {
                    UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_EMAIL -> {
                        openFragment(StringFog.decrypt(""), bundle)
                    }
                    UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_MOBILE -> {
                        openFragment(StringFog.decrypt(""), bundle)
                    }
                }
            }
        }
    }

    /**
     * Reset security password 重置安全密码
     */
    fun showResetSecurityPassword(fragment: BaseFragment, accountInfo: AccountInfo, faqEntry: String, bundle: Bundle? = null) {
        fragment.apply {
            val activity = requireActivity()
            // Both channels must be integrated and also filled in on the account. For example,
            // email integrated with an empty accountInfo.email, plus a non-empty mobile, skips to
            // the mobile branch below.
            if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty() && LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
                // Throttling applies only to this selector branch; the direct opens below are not
                // gated.
                if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) return
                UCResetPwdSelectorFragment.showSelector(activity, true, R.string.sdk_uc_resetSafe_from_mobile, R.string.sdk_uc_resetSafe_from_email, bundle) { reason ->
                    when (reason) {
                        UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_EMAIL -> {
                            openFragment(StringFog.decrypt(""), bundle)
                            // This exits only the lambda. The method itself has already returned
                            // right after showSelector, because the callback fires later.
                            return@showSelector
                        }
                        UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_MOBILE -> {
                            openFragment(StringFog.decrypt(""), bundle)
                        }
                    }
                }
                return
            }
            if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty()) {
                openFragment(StringFog.decrypt(""), bundle)
                return
            }
            if (LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
                openFragment(StringFog.decrypt(""), bundle)
                return
            }
            val tip: Int
            // Reached only when no integrated channel has data on the account. If mobile is
            // integrated, the hint that mentions the unbound mobile is chosen.
            tip = if (LoginTypeMananger.hasMobileIntegrated()) {
                R.string.sdk_uc_unVerifyEmail_unBoundMobile_hint
            } else {
                R.string.sdk_uc_unVerifyEmail_hint
            }
            val dialog: UCCommonTipDialog = UCCommonTipDialog()
            // Unlike showResetPwdDialog, the bundle is assigned directly, not copied, and may be
            // null.
            dialog.arguments = bundle
            dialog.setTitle(true, R.string.sdk_fail_title)
            dialog.setMessage(tip)
            dialog.setPositiveButton(R.string.sdk_uc_btn_contactFaq, UCCommonTipDialog.OnPositiveButtonClickListener {
                FAQServiceManager.showFAQForCloseSecurityPwd(activity, faqEntry)
            })
            UCCommonTipDialog.show(activity, dialog)

        }
    }
}
