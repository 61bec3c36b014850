/*
 * Runs a third-party sign-in in two stages: the platform's SDK signs the player in, then its open
 * id and token go to the account-server path that login, register or bind chose. login and
 * register send no session id and always pass the activity as toastActivity. bind sends the given
 * or current session and passes the activity only when showFailedToast is set. The data the server
 * returns becomes the current account, which is then saved.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.model.AccountInfo
import thirdparty.ThirdPartySignIn

/**
 * Sign-in by a third-party [platform]: the platform's sign-in SDK gives the player's open id and a token,
 * the account server signs in, registers or binds by them.
 */
internal class ThirdPartyUserInstance(private val platform: String) : AbsThirdPartyUserInstance() {

    override fun login(activity: Activity, userApiActionCallback: UserApiActionCallback?) =
        authorize(activity, "thirdparty/login", null, activity, userApiActionCallback)

    override fun register(activity: Activity, userApiActionCallback: UserApiActionCallback?) =
        authorize(activity, "thirdparty/register", null, activity, userApiActionCallback)

    /** Binds the platform to the account of the session [userId] (the signed-in one when empty). */
    override fun bind(activity: Activity, userId: String, showFailedToast: Boolean, userApiActionCallback: UserApiActionCallback?) =
        authorize(activity, "thirdparty/bind", userId.ifEmpty { PassportClient.session() },
            if (showFailedToast) activity else null, userApiActionCallback)

    private fun authorize(activity: Activity, path: String, session: String?, toastActivity: Activity?, callback: UserApiActionCallback?) {
        ThirdPartySignIn.signIn(activity, platform, object : ThirdPartySignIn.Callback {
            override fun onSuccess(openId: String, token: String) {
                // sessionid is null for login and register, and the map keeps the key with a null
                // value.
                val params = mapOf("platform" to platform, "openid" to openId, "token" to token, "sessionid" to session)
                PassportClient.call(toastActivity, path, params, callback) { signedIn(it) }
            }

            // A cancelled sign-in only logs: the callback gets no step at all, not even onStart or
            // onComplete.
            override fun onCancel() = LogUtil.d("$platform sign-in cancelled")
        })
    }

    private fun signedIn(data: JsonObject?) {
        val account = Gson().fromJson(data, AccountInfo::class.java)
        LoginManager.getInstance().currentAccount = account
        saveSessionAndUserHistory(account)
    }
}
