/*
 * State for the e-mail pages, exposed as LiveData that the fragments observe on the
 * activity-scoped instance. checkAccount and sendVerifyEmail set emailOperationResult to 1 and
 * call PassportClient. On its answer they publish the result or show the refusal, then set the
 * final state. switchPage and the scroll LiveData carry page and layout requests from the
 * sub-pages to the sign-in page.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixriza.sdk.user.base.PassportClient
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.NoStickyLiveData

/**
 * The e-mail pages' state: account check, verify mail, sub-page changes.
 */
class EmailViewModel : BaseUCViewModel() {
    private val emailPageChange = NoStickyLiveData<LoginSwitchPageChangeOptions>()
    private val pageChange = NoStickyLiveData<LoginSwitchPageChangeOptions>()
    private val scrollerView = NoStickyLiveData<ScrollerViewByOffset>()
    private val verifyEmailSent = MutableLiveData<Boolean>()

    /** The server's answer on the e-mail checked last. */
    val accountCheckResult: LiveData<PassportAccountCheckResult> = NoStickyLiveData()

    /** 1: running, 2: the mail was sent, 3: the check is done, or the mail failed. */
    val emailOperationResult: LiveData<Int> = NoStickyLiveData()

    internal fun getLoginSwitchEmailPageChangeLiveData(): MutableLiveData<LoginSwitchPageChangeOptions> = emailPageChange

    internal fun getLoginSwitchPageChangeLiveData(): LiveData<LoginSwitchPageChangeOptions> = pageChange

    /** Asks the sign-in page to show [page] (1, 4, 5 e-mail; 2, 7, 8 mobile). */
    fun switchPage(page: Int) {
        pageChange.value = LoginSwitchPageChangeOptions(page)
    }

    fun getScrollerViewLiveData(): LiveData<ScrollerViewByOffset> = scrollerView

    fun verifyEmailSent(): MutableLiveData<Boolean> = verifyEmailSent

    /**
     * A null or empty address fails before the platform's address pattern is tried.
     */
    fun isValidEmail(activity: Activity, email: String?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Two empty values count as a mismatch: a password is required, and it must then equal the
     * repeat exactly, case included.
     */
    fun checkPasswordEqualsRule(activity: Activity, password: String?, repeatPassword: String?): Boolean =
        !password.isNullOrEmpty() && password == repeatPassword

    fun checkAccount(activity: Activity, email: String?) {
        // The public field is typed read-only, so it is cast back to the mutable type it was
        // created as in order to publish values.
        val operation = emailOperationResult as MutableLiveData
        operation.value = 1
        PassportClient.request("account/check", mapOf("account" to email)) { code, msg, data ->
            if (code == PassportClient.CODE_SUCCESS) {
                // Missing fields, or no data at all, give false for both flags.
                val json = data?.asJsonObject
                (accountCheckResult as MutableLiveData).value = PassportAccountCheckResult(
                    json?.get("passportcreated")?.asBoolean ?: false, json?.get("validflag")?.asBoolean ?: false
                )
            } else {
                PassportClient.showRefusal(activity, msg)
            }
            // Set on both branches, after the result, so an observer of the state sees 3 once the
            // check is handled either way.
            operation.value = 3
        }
    }

    fun sendVerifyEmail(activity: Activity, email: String?) {
        val operation = emailOperationResult as MutableLiveData
        operation.value = 1
        PassportClient.request("email/verify", mapOf("sessionid" to PassportClient.session(), "email" to email)) { code, msg, _ ->
            if (code != PassportClient.CODE_SUCCESS) PassportClient.showRefusal(activity, msg)
            // Example: success publishes 2; any other code shows the refusal and publishes 3, the
            // same value a finished check gives.
            operation.value = if (code == PassportClient.CODE_SUCCESS) 2 else 3
        }
    }
}
