/*
 * Base of the e-mail and mobile view models. It gives them one LiveData that tells the page to
 * offer the save-autofill dialog after a successful sign-in or bind.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.util.NoStickyLiveData

open class BaseUCViewModel : ViewModel() {
    private val saveAutofillDialogToggleLiveData = lazy { NoStickyLiveData<SaveAutofillDialogToggle>() }

    /**
     * Creates the LiveData on the first call; later calls return the same instance.
     */
    fun getSaveAutofillDialogToggleLiveData() = saveAutofillDialogToggleLiveData.value

    /** The callback of a sign-in or bind: once it succeeded, the save-autofill dialog is offered. */
    fun getUserApiCallback(): UserApiActionCallback? = object : UserApiActionCallback() {
        override fun onSuccess() {
            getSaveAutofillDialogToggleLiveData().value = SaveAutofillDialogToggle(true)
        }
    }
}
