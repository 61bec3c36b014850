package com.ixriza.sdk.user.base.model

/** The account server's answer on an e-mail or mobile: whether its passport exists and is valid. */
data class PassportAccountCheckResult(val isPassportCreated: Boolean, val isValidFlag: Boolean)
