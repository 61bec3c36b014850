package com.ixriza.sdk.user.base

import androidx.annotation.IntDef
import com.google.gson.Gson
import com.ixriza.sdk.user.base.model.AccountInfo

/**
 * Steps of one call to the account server, all on the main thread: onStart, then onSuccess or
 * onServerError, then onComplete.
 */
open class UserApiActionCallback {
    open fun onStart() {}

    open fun onSuccess() {}

    open fun onComplete() {}

    /** The server refused the call; true when handled here, false to show the server's message. */
    open fun onServerError(code: String?, msg: String?): Boolean = false
}

/** Steps of a user-info sync. */
abstract class SyncUserInfoApiActionCallback {
    open fun onStart() {}

    open fun onSuccess() {}

    open fun onAccountDelete() {}

    open fun onFailed() {}
}

/** A way of signing in (passport or a third party). */
abstract class AbstractUserInstance

/** The sign-in ways by platform name. */
class UserInstanceManager private constructor() {
    private val instances = HashMap<String, AbstractUserInstance>()

    /** Only third parties' instances are asked for here (ThirdPartyViewModel): each is made on its first use. */
    fun getUserInstance(platform: String): AbstractUserInstance? =
        instances.getOrPut(platform) { ThirdPartyUserInstance(platform) }

    companion object {
        private val holder by lazy { UserInstanceManager() }

        @JvmStatic
        fun getInstance() = holder
    }
}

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
                    currentAccount = Gson().fromJson(data, AccountInfo::class.java)
                    callback.onSuccess()
                }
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

/** The platform of a bound account (see IxriZaBindPlatform.platformCode). */
@IntDef(
    IxriZaAccountPlatform.FACEBOOK, IxriZaAccountPlatform.WECHAT, IxriZaAccountPlatform.QQ,
    IxriZaAccountPlatform.TWITTER, IxriZaAccountPlatform.GOOGLE, IxriZaAccountPlatform.HUAWEI
)
@Retention(AnnotationRetention.SOURCE)
annotation class IxriZaAccountPlatform {
    companion object {
        const val FACEBOOK = 2
        const val WECHAT = 3
        const val QQ = 4
        const val TWITTER = 5
        const val GOOGLE = 10
        const val HUAWEI = 11
    }
}
