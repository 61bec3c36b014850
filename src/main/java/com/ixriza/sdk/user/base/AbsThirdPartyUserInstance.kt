/*
 * Defines the base for third-party account instances, whose subclasses supply bind, login and
 * register flows that report through an optional UserApiActionCallback and can store a received
 * AccountInfo through saveSessionAndUserHistory.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.model.AccountInfo

abstract class AbsThirdPartyUserInstance : AbstractUserInstance() {
    abstract fun bind(activity: Activity, userId: String = "", showFailedToast: Boolean, userApiActionCallback: UserApiActionCallback?)

    abstract fun login(activity: Activity, userApiActionCallback: UserApiActionCallback?)
    abstract fun register(activity: Activity, userApiActionCallback: UserApiActionCallback?)

    /**
     * Uses the application context from IxriZaCore, so it needs no Activity; a null accountInfo is
     * forwarded unchanged to UserHistoryManager.save.
     */
    fun saveSessionAndUserHistory(accountInfo: AccountInfo?) {
        UserHistoryManager.save(IxriZaCore.getApplicationContext(), accountInfo)
    }
}
