/*
 * Holds no state: each call reads LoginManager's current account, which may be null.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.model.AccountInfo

/** The signed-in account. */
class AccountViewModel : ViewModel() {
    fun getAccountInfo(): AccountInfo? = LoginManager.getInstance().currentAccount
}
