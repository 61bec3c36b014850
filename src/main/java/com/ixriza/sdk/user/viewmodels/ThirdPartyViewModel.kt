/*
 * Drives third-party account flows by looking up a platform's AbsThirdPartyUserInstance in
 * UserInstanceManager and delegating login, register and bind to it. It also refreshes user info
 * through LoginManager, with an optional progress dialog. Outcomes reach the UI through two lazily
 * created holders: a Boolean for login success and a SyncUserInfoResult carrying the openId. The
 * class and its flows are open, so subclasses can override each one.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.SyncUserInfoApiActionCallback
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.SyncUserInfoResult
import com.ixriza.sdk.user.base.util.NoStickyLiveData

internal open class ThirdPartyViewModel : BaseUCViewModel() {
    private val thirdPartyOperationResultLiveData = lazy { NoStickyLiveData<Boolean>() }
    fun getThirdPartyOperationResultLiveData() = thirdPartyOperationResultLiveData.value

    private val syncUserInfoResultLiveData = lazy { NoStickyLiveData<SyncUserInfoResult>() }
    fun getSyncUserInfoResultLiveData() = syncUserInfoResultLiveData.value

    fun reportThirdPartyClick(platform: String, source: String) {
        UserEventReportManager.getInstance().reportThirdPartyClick(platform, source)
    }

    open fun login(activity: Activity, platform: String) {
        // If the lookup gives null, the safe call skips login and no result is emitted.
        val instance = UserInstanceManager.getInstance().getUserInstance(platform)
            as AbsThirdPartyUserInstance?
        instance?.login(activity, object : UserApiActionCallback() {
            override fun onSuccess() {
                // Only success is handled: true is posted to the operation holder and the
                // autofill-save toggle is set to false. Failures emit nothing from this callback.
                getThirdPartyOperationResultLiveData().postValue(true)
                getSaveAutofillDialogToggleLiveData().value = SaveAutofillDialogToggle(false)
            }
        })
    }

    open fun register(activity: Activity, platform: String) {
        val instance = UserInstanceManager.getInstance().getUserInstance(platform)
            as AbsThirdPartyUserInstance?
        instance?.register(activity, getUserApiCallback())
    }

    open fun bind(activity: Activity, platform: String, actionToken: String?) {
        // A null actionToken is passed to bind as an empty string.
        val instance = UserInstanceManager.getInstance().getUserInstance(platform)
            as AbsThirdPartyUserInstance?
        instance?.bind(activity, actionToken ?: "", true, getUserApiCallback())
    }

    open fun syncUserInfo(actionToken: String?, openId: String, showProgress: Boolean = true) {
        // A null or empty token returns before any dialog or request, so no SyncUserInfoResult is
        // emitted.
        if (TextUtils.isEmpty(actionToken)) {
            return
        }
        // The dialog exists only when showProgress is true. It is shown on the game activity when
        // the request starts and dismissed in every terminal callback below.
        val loading = if (showProgress) SimpleProgressDialogHelper() else null
        LoginManager.getInstance().getUserInfo(actionToken, object : SyncUserInfoApiActionCallback() {
            override fun onStart() {
                loading?.show(IxriZaCore.getGameActivity())
            }

            override fun onSuccess() {
                loading?.dismiss()
                // openId is echoed into each result so observers can match it to the account they
                // asked about. Success gives (openId, true), account deletion adds a third
                // argument of true, and failure gives (openId, false).
                getSyncUserInfoResultLiveData().value = SyncUserInfoResult(openId, true)
            }

            override fun onAccountDelete() {
                loading?.dismiss()
                getSyncUserInfoResultLiveData().value = SyncUserInfoResult(openId, false, true)
            }

            override fun onFailed() {
                loading?.dismiss()
                getSyncUserInfoResultLiveData().value = SyncUserInfoResult(openId, false)
            }
        })
    }
}
