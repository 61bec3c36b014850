/*
 * Writes the user center's analytics events through IxriZaLogger.logInfo, each as an event name
 * plus a map of string values, from one shared instance.
 */
package com.ixriza.sdk.user.base

import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.user.ui.BaseFragment

/**
 * The user center's events, written to the SDK's event log.
 */
class UserEventReportManager private constructor() {

    /**
     * Every value goes through toString, so a null becomes the text "null", and
     * reportPageShow(true, "Login") logs pageShow with show="true" and page="Login".
     */
    private fun log(event: String, vararg params: Pair<String, Any?>) =
        IxriZaLogger.logInfo(event, params.associate { it.first to it.second.toString() })

    fun reportRestPwd(source: String?, type: String?, action: String, result: String?) =
        log("resetPassword", "source" to source, "type" to type, "action" to action, "result" to result)

    /**
     * The page is the fragment's simple class name, not a name the caller gives.
     */
    fun reportEmailVerifyForGuide(fragment: BaseFragment, action: String, email: String) =
        log("emailVerifyGuide", "page" to fragment.javaClass.simpleName, "action" to action, "email" to email)

    fun reportThirdPartyClick(platform: String, source: String) =
        log("thirdPartyClick", "platform" to platform, "source" to source)

    fun reportEvent(event: String, page: String) = log(event, "page" to page)

    fun reportPageShow(show: Boolean, page: String) = log("pageShow", "show" to show, "page" to page)

    /** The client refused to send a security password call; [reason]: 1 rule broken, 2 passwords differ. */
    fun logSecurityCodeCloseByClient(reason: Int) = log("securityCodeCloseByClient", "reason" to reason)

    fun logSecurityCodeSetByClient(reason: Int) = log("securityCodeSetByClient", "reason" to reason)

    fun logSecurityCodeVerifyByClient(reason: Int) = log("securityCodeVerifyByClient", "reason" to reason)

    fun logSecurityCodeModifyByClient(reason: Int) = log("securityCodeModifyByClient", "reason" to reason)

    fun logSecurityCodeCloseByMailByClient(reason: Int) = log("securityCodeCloseByMailByClient", "reason" to reason)

    companion object {
        // Made on the first getInstance call; Kotlin's default lazy is synchronized, so every
        // caller gets the same instance.
        private val holder by lazy { UserEventReportManager() }

        @JvmStatic
        fun getInstance() = holder
    }
}
