package com.ixriza.sdk.user.base.model

/** Whether the system's save-autofill dialog is offered after a sign-in. */
data class SaveAutofillDialogToggle(val show: Boolean)

/** The result of syncing the account of [openId]. */
data class SyncUserInfoResult(val openId: String, val isSuccess: Boolean, val isAccountDeleted: Boolean = false)
