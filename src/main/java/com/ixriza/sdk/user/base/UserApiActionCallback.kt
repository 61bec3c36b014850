/*
 * Lets a caller hook each step of one account-server call; every step defaults to a no-op and
 * onServerError defaults to false, so the server's message is shown.
 */
package com.ixriza.sdk.user.base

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
