package com.ixriza.sdk.user.base.model

/** The security password was set or closed. */
data class SecurityPwdSwitchChangedResult(val isSuccess: Boolean)
