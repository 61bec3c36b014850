/*
 * Talks to the account server in two layers. request runs each call on a pool of daemon threads,
 * posts the non-null params as a form to the base URL plus path, and reads code, msg and data from
 * the JSON body. call adds the UserApiActionCallback steps and refusal toasts on top of request.
 * session gives the token that callers put into params.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ToastUtil
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Executors

/**
 * The account (passport) server's client: form posts to the base URL of the setting
 * [BASE_URL_PROPERTY], answers `{"code": "0", "msg": ..., "data": ...}` handed back on the main thread.
 */
internal object PassportClient {
    const val BASE_URL_PROPERTY = "ixriza.passport.baseUrl"
    const val CODE_SUCCESS = "0"

    private val http = OkHttpClient()
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "passport").apply { isDaemon = true } }
    /**
     * Built on the main looper, so answers reach callers on the UI thread whatever thread called
     * request.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The current user's session, sent with each call that needs a signed-in user. */
    fun session(): String? = LoginManager.getInstance().currentAccount?.sessionId

    /** Posts [params] to [path]; [onAnswer] gets (code, msg, data), code null when the server was not reached. */
    fun request(path: String, params: Map<String, String?>, onAnswer: (String?, String?, JsonElement?) -> Unit) {
        executor.execute {
            var code: String? = null
            var msg: String? = null
            var data: JsonElement? = null
            try {
                val form = FormBody.Builder()
                // A null value drops its key from the form, so a null sessionid passed to
                // getUserInfo is not sent at all.
                params.forEach { (k, v) -> if (v != null) form.add(k, v) }
                val base = System.getProperty(BASE_URL_PROPERTY) ?: throw IllegalStateException("$BASE_URL_PROPERTY not set")
                // Trailing slashes are cut from the base, so a base ending in "/" and the path
                // "user/info" join with a single slash.
                val request = Request.Builder().url(base.trimEnd('/') + "/" + path).post(form.build()).build()
                // The HTTP status is not checked, so the body's code alone decides the outcome;
                // use closes the response.
                http.newCall(request).execute().use { response ->
                    val json = JsonParser.parseString(response.body()!!.string()).asJsonObject
                    code = json.get("code")?.asString
                    msg = json.get("msg")?.takeIf { !it.isJsonNull }?.asString
                    data = json.get("data")
                }
            } catch (e: Exception) {
                LogUtil.e("passport $path: $e")
            }
            // onAnswer is posted on success and on failure alike, so it runs once for every
            // request.
            mainHandler.post { onAnswer(code, msg, data) }
        }
    }

    /** A call in the [UserApiActionCallback] flow: onStart, then onSuccess or onServerError (toast unless handled), then onComplete. */
    fun call(
        activity: Activity?, path: String, params: Map<String, String?>, callback: UserApiActionCallback?,
        onData: ((JsonObject?) -> Unit)? = null
    ) {
        callback?.onStart()
        request(path, params) { code, msg, data ->
            if (code == CODE_SUCCESS) {
                // onData gets null when data is absent or is not a JSON object.
                onData?.invoke(data?.takeIf { it.isJsonObject }?.asJsonObject)
                callback?.onSuccess()
            } else if (callback?.onServerError(code, msg) != true) {
                showRefusal(activity, msg)
            }
            // onComplete comes last on every path, after onSuccess or the refusal handling.
            callback?.onComplete()
        }
    }

    /** The server's message of a refusal, or "no signal" when it was not reached. */
    fun showRefusal(activity: Activity?, msg: String?) {
        // A null or empty msg, as when the server was not reached, shows the no-signal string; a
        // null activity shows nothing.
        if (msg.isNullOrEmpty()) ToastUtil.showToastShort(activity, R.string.sdk_hint_no_signal)
        else ToastUtil.showToastShort(activity, msg)
    }
}
