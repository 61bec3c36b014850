/*
 * A single lazily made instance holds the signed-in account, and PassportClient.session reads it
 * for later calls. getUserInfo calls onStart at once, then posts user/info with the given session
 * and answers on the main thread.
 */
package com.ixriza.sdk.user.base

import com.google.gson.Gson
import com.ixriza.sdk.user.base.model.AccountInfo

/** The signed-in account and its sync with the account server. */
class LoginManager private constructor() {
    /** The account signed in now, null when none. */
    @Volatile
    var currentAccount: AccountInfo? = null

    /** Loads the account that [actionToken] (a session) belongs to and makes it the current one. */
    fun getUserInfo(actionToken: String?, callback: SyncUserInfoApiActionCallback) {
        callback.onStart()
        PassportClient.request("user/info", mapOf("sessionid" to actionToken)) { code, _, data ->
            when (code) {
                PassportClient.CODE_SUCCESS -> {
                    // The data object's fields become the AccountInfo; the current account changes
                    // only on a success code.
                    currentAccount = Gson().fromJson(data, AccountInfo::class.java)
                    callback.onSuccess()
                }
                // An account-deleted code gets its own callback. Any other code, including null
                // when the server was not reached, gives onFailed.
                CODE_ACCOUNT_DELETED -> callback.onAccountDelete()
                else -> callback.onFailed()
            }
        }
    }

    companion object {
        const val CODE_ACCOUNT_DELETED = "1010"
        private val holder by lazy { LoginManager() }

        @JvmStatic
        fun getInstance() = holder
    }
}
