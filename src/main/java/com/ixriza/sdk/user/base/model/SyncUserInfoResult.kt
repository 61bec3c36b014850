package com.ixriza.sdk.user.base.model

/** The result of syncing the account of [openId]. */
data class SyncUserInfoResult(val openId: String, val isSuccess: Boolean, val isAccountDeleted: Boolean = false)
