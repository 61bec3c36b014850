/*
 * Checks security passwords, their confirmation and verify codes against the regexes below; the
 * activity parameters play no part in any answer.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity

/**
 * The input rules of the user center. The check* functions answer 1 when the input is good,
 * -1 when a password breaks its rule (or a code is not one) and -2 when two passwords differ.
 */
object CheckUtil {
    /** A security password: 6 to 16 letters or digits. */
    private val SECURITY_PASSWORD = Regex("^[A-Za-z0-9]{6,16}$")

    /** A verify code: 4 to 8 digits. */
    private val VERIFY_CODE = Regex("^[0-9]{4,8}$")

    /**
     * False for empty text, and only ASCII digits count, so "12a" is false.
     */
    fun isNumber(text: String): Boolean = text.isNotEmpty() && text.all { it in '0'..'9' }

    private fun rule(password: String?) = if (password != null && SECURITY_PASSWORD.matches(password)) 1 else -1

    fun checkCloseVerifySecurityPassword(activity: Activity?, password: String?): Int = rule(password)

    fun checkVerifySecurityPassword(activity: Activity?, password: String?): Int = rule(password)

    fun checkResetSecurityPassword(activity: Activity?, password: String?): Int = rule(password)

    fun checkSetSecurityPasswordNew(activity: Activity?, password: String?, confirmPassword: String?): Int = when {
        // The rule is checked before equality: "abc" and "abc" give -1, while "abc123" and
        // "abc124" give -2.
        rule(password) != 1 || rule(confirmPassword) != 1 -> -1
        password != confirmPassword -> -2
        else -> 1
    }

    /**
     * The old password is checked against the rule only, then the new pair is checked as in
     * checkSetSecurityPasswordNew.
     */
    fun checkModifySecurityPassword(activity: Activity?, oldPassword: String?, newPassword: String?, confirmPassword: String?): Int =
        if (rule(oldPassword) != 1) -1 else checkSetSecurityPasswordNew(activity, newPassword, confirmPassword)

    /**
     * For example, "1234" gives 1, while "123" and null give -1.
     */
    fun checkSecurityPwdVerifyCode(activity: Activity?, code: String?): Int =
        if (code != null && VERIFY_CODE.matches(code)) 1 else -1
}
