package com.ixriza.sdk.user.base.model

/** Whether the system's save-autofill dialog is offered after a sign-in. */
data class SaveAutofillDialogToggle(val show: Boolean)
