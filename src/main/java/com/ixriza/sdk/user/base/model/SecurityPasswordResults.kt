package com.ixriza.sdk.user.base.model

// The steps of the security password calls: running (started), success, complete (ended either way)

data class SecurityClosePasswordResult(
    val isRunning: Boolean = false, val isSuccess: Boolean = false, val isComplete: Boolean = false
)

data class SecurityModifyPasswordResult(
    val isRunning: Boolean = false, val isSuccess: Boolean = false, val isComplete: Boolean = false
)

data class SecurityResetPasswordResult(
    val isRunning: Boolean = false, val isSuccess: Boolean = false, val isComplete: Boolean = false
)

data class SecuritySetPasswordResult(
    val isRunning: Boolean = false, val isSuccess: Boolean = false, val isComplete: Boolean = false
)

data class SecurityClosePasswordByEmailResult(
    val isRunning: Boolean = false, val isSuccess: Boolean = false, val isComplete: Boolean = false
)

/** A verify step for the page [actionToken]; disabled once too many wrong passwords were given. */
data class SecurityVerifyPasswordResult(
    val isRunning: Boolean = false, val isSuccess: Boolean = false, val isVerified: Boolean = false,
    val isComplete: Boolean = false, val isDisabled: Boolean = false, val actionToken: String? = null
)

/** The security password was set or closed. */
data class SecurityPwdSwitchChangedResult(val isSuccess: Boolean)
