/*
 * State for the mobile pages, shared by the fragments through the activity-scoped instance. Each
 * request method calls PassportClient with the account as area code followed by the number. Its
 * callback publishes to one state LiveData: loadState and accountCheck for checks,
 * sendVerifyCodeResult for codes, and registerState for registration. Registration also makes the
 * returned account the current one and saves it to history. The page-change LiveData carry
 * sub-page and page requests between LoginSwitchMobileFragment and the sign-in page.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.PassportClient
import com.ixriza.sdk.user.base.UserHistoryManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData

/**
 * The mobile pages' state: account check, verify codes, registration, picked country.
 * Load and register states: 1 running, 3 done, 4 failed; verify code: 2 sent, 5 sent before and still valid.
 */
class MobileViewModel : BaseUCViewModel() {
    internal val loginSwitchMobilePageChangeLiveData = NoStickyLiveData<LoginSwitchPageChangeOptions>()
    private val pageChange = NoStickyLiveData<LoginSwitchPageChangeOptions>()
    private val scrollerView = NoStickyLiveData<ScrollerViewByOffset>()
    private val accountCheck = NoStickyLiveData<PassportAccountCheckResult>()
    private val selectedCountry = MutableLiveData<CountryMobileAreaCodeInfo?>()
    private val loadState = NoStickyLiveData<Int>()
    private val registerState = NoStickyLiveData<Int>()
    private val sendVerifyCodeResult = NoStickyLiveData<Int>()

    /**
     * The JvmName lets Java callers such as LoginSwitchMobileFragment call
     * mobilePageChangeLiveData(); its values are the sub-page numbers handled there (6, 7 and 8).
     */
    @JvmName("mobilePageChangeLiveData")
    internal fun getLoginSwitchMobilePageChangeLiveData(): MutableLiveData<LoginSwitchPageChangeOptions> =
        loginSwitchMobilePageChangeLiveData

    internal fun getLoginSwitchPageChangeLiveData(): LiveData<LoginSwitchPageChangeOptions> = pageChange

    /** Asks the sign-in page to show [page] (1, 4, 5 e-mail; 2, 7, 8 mobile). */
    fun switchPage(page: Int) {
        pageChange.value = LoginSwitchPageChangeOptions(page)
    }

    fun getScrollerViewLiveData(): MutableLiveData<ScrollerViewByOffset> = scrollerView

    fun accountCheckResult(): LiveData<PassportAccountCheckResult> = accountCheck

    fun selectedCountry(): MutableLiveData<CountryMobileAreaCodeInfo?> = selectedCountry

    fun loadState(): LiveData<Int> = loadState

    fun getRegisterStateLiveData(): LiveData<Int> = registerState

    fun getSendVerifyCodeResultLiveData(): LiveData<Int> = sendVerifyCodeResult

    /** Digits only, matching the country's pattern when it has one. */
    fun isMobileValid(activity: Activity, areaCode: String?, mobile: String?, regionCode: String?, regex: String?): Boolean =
        !areaCode.isNullOrEmpty() && !mobile.isNullOrEmpty() && CheckUtil.isNumber(mobile) &&
                (regex.isNullOrEmpty() || Regex(regex).matches(mobile))

    fun checkMobileRule(activity: Activity, areaCode: String?, mobile: String?, regionCode: String?, regex: String?) =
        isMobileValid(activity, areaCode, mobile, regionCode, regex)

    /** An account password: 6 to 20 characters without spaces. */
    fun checkNewPasswordRule(activity: Activity, password: String?): Boolean =
        password != null && password.length in 6..20 && password.none { it.isWhitespace() }

    fun checkVerifyCodeRule(activity: Activity, code: String?): Boolean = CheckUtil.checkSecurityPwdVerifyCode(activity, code) == 1

    fun checkMobileAccount(activity: Activity, areaCode: String?, mobile: String?, regionCode: String?, regex: String?) {
        // 1 is set before the request, so observers see the check running. The callback then sets
        // 3 after publishing the result, or 4 after the refusal.
        loadState.value = 1
        // The area code and number are joined with no separator, so "86" and "13800" give
        // "8613800". A null part is written as the text "null".
        PassportClient.request("account/check", mapOf("account" to "$areaCode$mobile")) { code, msg, data ->
            if (code == PassportClient.CODE_SUCCESS) {
                val json = data?.asJsonObject
                accountCheck.value = PassportAccountCheckResult(
                    json?.get("passportcreated")?.asBoolean ?: false, json?.get("validflag")?.asBoolean ?: false
                )
                loadState.value = 3
            } else {
                PassportClient.showRefusal(activity, msg)
                loadState.value = 4
            }
        }
    }

    fun sendMobileVerifyCode(activity: Activity, mobile: String?, areaCode: String?, regionCode: String?, playerName: String?, regex: String?) {
        // An invalid number returns at once, with no request and no state change, so observers
        // hear nothing.
        if (!isMobileValid(activity, areaCode, mobile, regionCode, regex)) return
        PassportClient.request("mobile/vc", mapOf("account" to "$areaCode$mobile", "region" to regionCode, "player" to playerName)) { code, msg, _ ->
            when (code) {
                PassportClient.CODE_SUCCESS -> sendVerifyCodeResult.value = 2
                CODE_VC_SENT_BEFORE -> sendVerifyCodeResult.value = 5
                else -> PassportClient.showRefusal(activity, msg)
            }
        }
    }

    fun registerByMobile(
        activity: Activity, areaCode: String?, mobile: String?, regionCode: String?, password: String?, verifyCode: String?, pageName: String
    ) {
        registerState.value = 1
        PassportClient.request(
            "mobile/register",
            mapOf("account" to "$areaCode$mobile", "region" to regionCode, "password" to password, "vc" to verifyCode, "page" to pageName)
        ) { code, msg, data ->
            if (code == PassportClient.CODE_SUCCESS) {
                // data is parsed straight into AccountInfo. It becomes the current account before
                // it is saved to history and before observers see 3.
                val account = Gson().fromJson(data, AccountInfo::class.java)
                LoginManager.getInstance().currentAccount = account
                UserHistoryManager.save(activity, account)
                // 3 is published last, so an observer reacting to it already finds the new account
                // in LoginManager.
                registerState.value = 3
            } else {
                PassportClient.showRefusal(activity, msg)
                registerState.value = 4
            }
        }
    }

    companion object {
        /**
         * A string, like the response codes the callback compares with CODE_SUCCESS.
         */
        const val CODE_VC_SENT_BEFORE = "1005"
    }
}
