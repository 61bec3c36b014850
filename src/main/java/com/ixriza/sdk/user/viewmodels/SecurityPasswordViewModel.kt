/*
 * Checks security-code input locally through CheckUtil and sends a request to the
 * SecurityPwdManager singleton only when a check returns 1. The manager's callback stages are
 * turned into result objects on live data holders, one per operation: verify, set, modify, close,
 * close by email, reset and verify-code request. Each holder is created lazily on the first call
 * to its getter. Failed local checks in set, modify, verify, close and close-by-email are reported
 * through UserEventReportManager, while reset returns silently. Successful set, close and
 * close-by-email also emit on the shared switch-changed holder.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.model.SecurityClosePasswordResult
import com.ixriza.sdk.user.base.model.SecurityModifyPasswordResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.model.SecuritySetPasswordResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData

internal class SecurityPasswordViewModel : BaseUCViewModel() {

    /**
     * The manager is resolved on first use and typed nullable. Every call goes through ?., so
     * while it is null each operation ends with no callback and no live data update.
     */
    private val securityManager = lazy<SecurityPwdManager?> { SecurityPwdManager.getInstance() }

    private fun getSecurityManager(): SecurityPwdManager? = securityManager.value

    /**
     * Verify results carry the caller's actionToken so an observer can tell which pending action
     * an outcome belongs to.
     */
    private val securityVerifyPwdLiveData = lazy { NoStickyLiveData<SecurityVerifyPasswordResult>() }

    fun getSecurityVerifyPasswordLiveData() = securityVerifyPwdLiveData.value

    private val securitySetPwdLiveData = lazy { NoStickyLiveData<SecuritySetPasswordResult>() }

    fun getSecuritySetPasswordLiveData() = securitySetPwdLiveData.value

    private val securityModifyPwdLiveData = lazy { NoStickyLiveData<SecurityModifyPasswordResult>() }

    fun getSecurityModifyPasswordLiveData() = securityModifyPwdLiveData.value

    private val securityClosePwdLiveData = lazy { NoStickyLiveData<SecurityClosePasswordResult>() }

    fun getSecurityClosePasswordLiveData() = securityClosePwdLiveData.value

    private val securityClosePwdByPassportLiveData = lazy { NoStickyLiveData<SecurityClosePasswordByEmailResult>() }

    fun getSecurityClosePasswordByEmailLiveData() = securityClosePwdByPassportLiveData.value

    private val securityPwdSwitchChangeLiveData = lazy { NoStickyLiveData<SecurityPwdSwitchChangedResult>() }

    fun getSecurityPwdSwitchChangedLiveData() = securityPwdSwitchChangeLiveData.value

    /**
     * Holds plain Int states for the verification-code request: 2 after a successful send, and 5
     * for the one server error code matched in requestSafePassVerifyCode.
     */
    private val verifyCodeSendLiveData = lazy { NoStickyLiveData<Int>() }

    fun getVerifyCodeSendLiveData() = verifyCodeSendLiveData.value

    private val securityPwdResetLiveData = lazy { NoStickyLiveData<SecurityResetPasswordResult>() }

    fun getSecurityResetPasswordLiveData() = securityPwdResetLiveData.value

    /**
     * 安全码是否符合规则
     */
    fun validatePassword(activity: Activity?, password: String?) =
        CheckUtil.checkVerifySecurityPassword(activity, password) == 1

    /**
     * Gives the same result as validatePassword: true only when CheckUtil returns exactly 1, so
     * any other status counts as invalid.
     */
    fun checkPassword(activity: Activity?, password: String?) = validatePassword(activity, password)

    /**
     * 删除安全码
     */
    fun closeSecurityPwd(activity: Activity?, securityPwd: String?) {
        // Any status other than 1 is logged as a client-side close failure with reason 1, whatever
        // the actual value, and no request is sent.
        val checkState = CheckUtil.checkCloseVerifySecurityPassword(activity, securityPwd)
        if (checkState != 1) {
            UserEventReportManager.getInstance().logSecurityCodeCloseByClient(1)
            return
        }
        // Callback stages map to separate results: isRunning on start, isSuccess on success and
        // isComplete on completion. This callback emits no failure result of its own.
        getSecurityManager()?.closeSecurityPwd(activity, securityPwd,
            object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    getSecurityClosePasswordLiveData().value = SecurityClosePasswordResult(isRunning = true)
                }

                override fun onSuccess() {
                    super.onSuccess()
                    getSecurityClosePasswordLiveData().value = SecurityClosePasswordResult(isSuccess = true)
                    // Besides the close result, the shared switch-changed holder is notified, so
                    // its observers learn of the switch change.
                    getSecurityPwdSwitchChangedLiveData().value = SecurityPwdSwitchChangedResult(true)
                }

                override fun onComplete() {
                    super.onComplete()
                    getSecurityClosePasswordLiveData().value = SecurityClosePasswordResult(isComplete = true)
                }
            })
    }

    /**
     * 设置安全码
     */
    fun setSecurityPwd(activity: Activity?, password: String?, confirmPassword: String?) {
        // Status 1 sends the request, and -1 and -2 are logged as set failures with reasons 1 and
        // 2. Any other status falls through the when with neither a request nor a log. For
        // example, a status of -2 calls logSecurityCodeSetByClient(2) and returns.
        when (CheckUtil.checkSetSecurityPasswordNew(activity, password, confirmPassword)) {
            1 -> {
                getSecurityManager()?.setSecurityPwd(activity, password, object : UserApiActionCallback() {
                    override fun onStart() {
                        super.onStart()
                        getSecuritySetPasswordLiveData().value = SecuritySetPasswordResult(isRunning = true)
                    }

                    override fun onSuccess() {
                        super.onSuccess()
                        getSecuritySetPasswordLiveData().value = SecuritySetPasswordResult(isSuccess = true)
                        // Setting a code also notifies the switch-changed holder, in the same way
                        // a close does.
                        getSecurityPwdSwitchChangedLiveData().value = SecurityPwdSwitchChangedResult(true)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        getSecuritySetPasswordLiveData().value =
                            SecuritySetPasswordResult(isComplete = true)
                    }
                })
            }
            -1 -> {
                UserEventReportManager.getInstance().logSecurityCodeSetByClient(1)
            }
            -2 -> {
                UserEventReportManager.getInstance().logSecurityCodeSetByClient(2)
            }
        }
    }

    /**
     * 校验安全码
     */
    fun verifySecurityPwd(activity: Activity?, password: String?, actionToken: String?) {
        // Uses the same rule as validatePassword. A rejected code is logged with reason 1, and no
        // result is ever emitted for this actionToken.
        val checkState = CheckUtil.checkVerifySecurityPassword(activity, password)
        if (checkState != 1) {
            UserEventReportManager.getInstance().logSecurityCodeVerifyByClient(1)
            return
        }
        getSecurityManager()
            ?.verifySecurityPwd(activity, password, object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    getSecurityVerifyPasswordLiveData().value =
                        SecurityVerifyPasswordResult(isRunning = true, actionToken = actionToken)
                }

                override fun onSuccess() {
                    super.onSuccess()
                    // Success emits two results back to back, first isSuccess and then isVerified,
                    // both with the same actionToken.
                    getSecurityVerifyPasswordLiveData().value =
                        SecurityVerifyPasswordResult(isSuccess = true, actionToken = actionToken)
                    getSecurityVerifyPasswordLiveData().value =
                        SecurityVerifyPasswordResult(isVerified = true, actionToken = actionToken)
                }

                override fun onComplete() {
                    super.onComplete()
                    getSecurityVerifyPasswordLiveData().value =
                        SecurityVerifyPasswordResult(isComplete = true, actionToken = actionToken)
                }

                // 校验次数用尽，安全码验证被停用
                override fun onServerError(code: String?, msg: String?): Boolean {
                    // Only the verify-disabled code produces an isDisabled result. The base
                    // handler still runs afterwards, and its return value is returned unchanged.
                    if (TextUtils.equals(SecurityPwdManager.CODE_VERIFY_DISABLED, code)) {
                        getSecurityVerifyPasswordLiveData().value =
                            SecurityVerifyPasswordResult(isDisabled = true, actionToken = actionToken)
                    }
                    return super.onServerError(code, msg)
                }
            })
    }

    /**
     * 修改安全码
     */
    fun modifySecurityPwd(activity: Activity?, oldPassword: String?, newPassword: String?, confirmPassword: String?) {
        // Uses the same status mapping as setSecurityPwd: 1 sends the old and new passwords, -1
        // and -2 log modify failures with reasons 1 and 2, and other values do nothing. Unlike set
        // and close, a successful modify does not notify the switch-changed holder.
        when (CheckUtil.checkModifySecurityPassword(activity, oldPassword, newPassword, confirmPassword)) {
            1 -> {
                getSecurityManager()?.modifySecurityPwd(activity, oldPassword, newPassword,
                    object : UserApiActionCallback() {
                        override fun onStart() {
                            super.onStart()
                            getSecurityModifyPasswordLiveData().value = SecurityModifyPasswordResult(isRunning = true)
                        }

                        override fun onSuccess() {
                            super.onSuccess()
                            getSecurityModifyPasswordLiveData().value = SecurityModifyPasswordResult(isSuccess = true)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            getSecurityModifyPasswordLiveData().value =
                                SecurityModifyPasswordResult(isComplete = true)
                        }
                    })
            }
            -1 -> {
                UserEventReportManager.getInstance().logSecurityCodeModifyByClient(1)
            }
            -2 -> {
                UserEventReportManager.getInstance().logSecurityCodeModifyByClient(2)
            }
        }
    }

    /**
     * 通过邮箱关闭身份安全码验证
     */
    fun closeSecurityPwdByEmail(activity: Activity?, account: String, code: String?) {
        // Only the email verification code is checked locally; account is passed through
        // unchecked. Any status other than 1 logs a close-by-mail failure with reason 1.
        val checkState = CheckUtil.checkSecurityPwdVerifyCode(activity, code)
        if (checkState != 1) {
            UserEventReportManager.getInstance().logSecurityCodeCloseByMailByClient(1)
            return
        }
        // Uses the same start, success and complete mapping as closeSecurityPwd, and success
        // likewise notifies the switch-changed holder.
        getSecurityManager()?.closeBySafePassVc(activity, account, code, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                getSecurityClosePasswordByEmailLiveData().value =
                    SecurityClosePasswordByEmailResult(isRunning = true)
            }

            override fun onSuccess() {
                super.onSuccess()
                getSecurityClosePasswordByEmailLiveData().value =
                    SecurityClosePasswordByEmailResult(isSuccess = true)
                getSecurityPwdSwitchChangedLiveData().value = SecurityPwdSwitchChangedResult(true)
            }

            override fun onComplete() {
                super.onComplete()
                getSecurityClosePasswordByEmailLiveData().value =
                    SecurityClosePasswordByEmailResult(isComplete = true)
            }
        })
    }

    /**
     * 重设安全码
     */
    fun resetSecurityPwd(activity: Activity?, account: String, newPassword: String?, code: String?) {
        // The new password is checked before the code, and either failure returns without an event
        // log or a live data update. For example, a valid password with a code rejected by
        // checkSecurityPwdVerifyCode stops at the second check.
        val checkPasswordState = CheckUtil.checkResetSecurityPassword(activity, newPassword)
        if (checkPasswordState != 1) {
            return
        }
        val checkCodeState = CheckUtil.checkSecurityPwdVerifyCode(activity, code)
        if (checkCodeState != 1) {
            return
        }
        // A successful reset emits only on the reset holder; the switch-changed holder is not
        // notified.
        getSecurityManager()?.resetSecurityPwd(activity, account, newPassword, code, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                getSecurityResetPasswordLiveData().value =
                    SecurityResetPasswordResult(isRunning = true)
            }

            override fun onSuccess() {
                super.onSuccess()
                getSecurityResetPasswordLiveData().value =
                    SecurityResetPasswordResult(isSuccess = true)
            }

            override fun onComplete() {
                super.onComplete()
                getSecurityResetPasswordLiveData().value =
                    SecurityResetPasswordResult(isComplete = true)
            }
        })
    }

    /**
     * 申请安全码验证码
     */
    fun requestSafePassVerifyCode(
        activity: Activity?,
        account: String, field: String, value: String? = null, cc: String? = null, lang: String? = null
    ) {
        // No local check runs here. value, cc and lang default to null and are forwarded as given,
        // along with account and field.
        getSecurityManager()?.getSafePassVc(activity, account, field, value, cc, lang,
            object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    // 2 is the success state that observers of getVerifyCodeSendLiveData receive.
                    getVerifyCodeSendLiveData().value = 2
                }

                override fun onServerError(code: String?, msg: String?): Boolean {
                    // When the server code equals the string returned by StringFog.decrypt, state
                    // 5 is emitted and true is returned without calling the base handler. Every
                    // other code goes to the base handler and emits no state.
                    if (TextUtils.equals(StringFog.decrypt(""), code)) {
                        getVerifyCodeSendLiveData().value = 5
                        return true
                    }
                    return super.onServerError(code, msg)
                }
            })
    }
}
