package com.ixriza.sdk.user.base.model

// The steps of the security password calls: running (started), success, complete (ended either way)
data class SecurityResetPasswordResult(
    val isRunning: Boolean = false, val isSuccess: Boolean = false, val isComplete: Boolean = false
)
