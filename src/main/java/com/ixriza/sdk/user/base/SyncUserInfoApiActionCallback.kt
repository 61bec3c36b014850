/*
 * Hooks for the steps of a user-info sync; each does nothing unless a subclass overrides it.
 */
package com.ixriza.sdk.user.base

/** Steps of a user-info sync. */
abstract class SyncUserInfoApiActionCallback {
    open fun onStart() {}

    open fun onSuccess() {}

    open fun onAccountDelete() {}

    open fun onFailed() {}
}
