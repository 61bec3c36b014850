/*
 * Holds the arguments and auto-login state for sign-in screens reached by switching accounts, and
 * sends login results from both the email and mobile view models to one abstract callback.
 * Subclasses implement loginOperationResult, and setup must run to load defaultPassword and attach
 * the shared observer to both result streams.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.UserListInfo

abstract class BaseLoginSwitchSignInFragment : BaseLoginSwitchFragment() {

    /**
     * Null when the fragment has no arguments; the other two arguments fall back to false or an
     * empty string instead.
     */
    val selectUserId by lazy {
        arguments?.getString(
            StringFog.decrypt(""),
            ""
        )
    }

    val isLaunchLogin by lazy {
        arguments?.getBoolean(
            StringFog.decrypt(""),
            false
        ) ?: false
    }

    val autofillPassword by lazy {
        arguments?.getString(
            StringFog.decrypt(""),
            ""
        ) ?: ""
    }

    var isAutoLogin: Boolean = false
    var autoUserId: String? = null
    var autoSessionId: String? = null
    var currentSelectedEmail: String? = null
    var defaultPassword: String? = null
    var isResetPassword = false

    var isRemoveAll = false

    /**
     * Tries the entry's name as the session key first and only falls back to its userid when that
     * gives null or empty.
     */
    fun getAutoLoginSession(data: UserListInfo?): String? {
        var sessionId: String? = emailViewModel.sessionFor(data?.name)
        if (sessionId.isNullOrEmpty()) {
            sessionId = emailViewModel.sessionFor(data?.userid)
        }
        return sessionId
    }

    /**
     * Clears both keys, so whichever one getAutoLoginSession matched is gone afterwards.
     */
    fun removeAutoLoginSession(data: UserListInfo?) {
        emailViewModel.removeSessionFor(data?.name)
        emailViewModel.removeSessionFor(data?.userid)
    }

    override fun setup() {
        super.setup()
        defaultPassword = getString(com.ixriza.sdk.user.base.R.string.uc_default_password)
        // Both streams share one observer bound to the fragment's own lifecycle, not the view's.
        emailViewModel.loginResultLiveData.observe(this, loginObserver)
        mobileViewModel.loginResultLiveData.observe(this, loginObserver)
    }

    abstract fun loginOperationResult(result: Int)

    /**
     * Built when the fragment is constructed, so it already exists when setup attaches it.
     */
    private val loginObserver = Observer<Int> { result ->
        loginOperationResult(result)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
