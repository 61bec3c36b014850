package com.ixriza.sdk.user.base.model

/** A verify step for the page [actionToken]; disabled once too many wrong passwords were given. */
data class SecurityVerifyPasswordResult(
    val isRunning: Boolean = false, val isSuccess: Boolean = false, val isVerified: Boolean = false,
    val isComplete: Boolean = false, val isDisabled: Boolean = false, val actionToken: String? = null
)
