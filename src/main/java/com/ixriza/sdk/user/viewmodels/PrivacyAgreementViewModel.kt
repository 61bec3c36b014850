/*
 * Acceptance is kept only in memory in this ViewModel, so it starts as false in every new
 * instance.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel

/** The privacy terms entry of the sign-in pages. */
class PrivacyAgreementViewModel : ViewModel() {
    /** The terms are shown until the player accepted them. */
    var accepted = false

    fun isPrivacyTermsVisible(): Boolean = !accepted
}
