/*
 * Sends the signed-in user's security password calls to the account server, all through
 * PassportClient.call with the caller's UserApiActionCallback. Each method only picks a path under
 * safepass/ and its parameters, and the session id is added to every call.
 */
package com.ixriza.sdk.user.base.securitypwd

import android.app.Activity
import com.ixriza.sdk.user.base.PassportClient
import com.ixriza.sdk.user.base.UserApiActionCallback

/**
 * The security password (safe pass) calls to the account server, for the signed-in user.
 */
class SecurityPwdManager private constructor() {

    /**
     * The session id comes first and the given pairs follow it; for example,
     * setSecurityPwd(activity, "abc123", cb) calls safepass/set with sessionid and
     * safepass="abc123". A null activity is passed on as it is.
     */
    private fun call(activity: Activity?, path: String, callback: UserApiActionCallback, vararg params: Pair<String, String?>) =
        PassportClient.call(activity, "safepass/$path", mapOf("sessionid" to PassportClient.session(), *params), callback)

    fun closeSecurityPwd(activity: Activity?, password: String?, callback: UserApiActionCallback) =
        call(activity, "close", callback, "safepass" to password)

    fun setSecurityPwd(activity: Activity?, password: String?, callback: UserApiActionCallback) =
        call(activity, "set", callback, "safepass" to password)

    fun verifySecurityPwd(activity: Activity?, password: String?, callback: UserApiActionCallback) =
        call(activity, "verify", callback, "safepass" to password)

    /**
     * Sends the old password beside the new one, with no check here; the input rules are in
     * CheckUtil.
     */
    fun modifySecurityPwd(activity: Activity?, oldPassword: String?, newPassword: String?, callback: UserApiActionCallback) =
        call(activity, "modify", callback, "oldsafepass" to oldPassword, "safepass" to newPassword)

    fun closeBySafePassVc(activity: Activity?, account: String, code: String?, callback: UserApiActionCallback) =
        call(activity, "closebyvc", callback, "account" to account, "vc" to code)

    /**
     * Resets without the old password, using the account and the verify code that getSafePassVc
     * asked the server to send.
     */
    fun resetSecurityPwd(activity: Activity?, account: String, newPassword: String?, code: String?, callback: UserApiActionCallback) =
        call(activity, "reset", callback, "account" to account, "safepass" to newPassword, "vc" to code)

    /** Asks the server to send a verify code to the account's [field] ("email" or "mobile"). */
    fun getSafePassVc(
        activity: Activity?, account: String, field: String, value: String?, cc: String?, lang: String?,
        callback: UserApiActionCallback
    ) = call(activity, "vc", callback, "account" to account, "field" to field, "value" to value, "cc" to cc, "lang" to lang)

    companion object {
        /** The server's answer once too many wrong passwords have disabled the verification. */
        const val CODE_VERIFY_DISABLED = "1002"

        private val holder by lazy { SecurityPwdManager() }

        @JvmStatic
        fun getInstance(): SecurityPwdManager? = holder
    }
}
