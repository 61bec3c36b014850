/*
 * Tests the login switch page and the platform sign-in view model behind it. The page hosts either
 * e-mail and mobile sub-pages or a list of sign-in platforms. Each test first starts the SDK with
 * the test activity. The first test relies on the route table and the sub-pages' arguments sharing
 * the key "". Registering a page class under "" decides which sub-page shows, and the value put
 * last is all that a sub-page receives. The platform tests set a player with
 * ThirdPartySignIn.setPlayer and read the outcomes from LiveData, from toasts and from the log
 * lines under the IxriZaSDK tag.
 */
package com.ixriza.sdk.user

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.ui.LoginSwitchEmailFragment
import com.ixriza.sdk.user.ui.LoginSwitchFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileFragment
import com.ixriza.sdk.user.ui.UserCenterFragment
import com.ixriza.sdk.user.viewmodels.MobileViewModel
import com.ixriza.sdk.user.viewmodels.ThirdPartyViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import thirdparty.ThirdPartySignIn

@RunWith(RobolectricTestRunner::class)
class LoginPageTest : UCTestBase() {
    /**
     * Captured before any test registers its own page under ""; restore puts it back, and the !!
     * requires that it existed.
     */
    private val emptyRoute = RouteUtil.routeMap[""]
    private val thirdParty get() = ViewModelProvider(activity)[ThirdPartyViewModel::class.java]

    @Before
    fun startSdk() = IxriZaCore.init(activity) // the game's start: config, application, game activity

    @After
    fun restore() {
        RouteUtil.routeMap[""] = emptyRoute!!
        // Clears the platform player so that a signed-in identity does not carry into the next
        // test.
        ThirdPartySignIn.setPlayer("", null)
    }

    private fun Fragment.find(id: Int) = requireView().findViewById<View>(id)
    /**
     * Messages logged under the SDK's tag, used to check the reported page and click events.
     */
    private fun reported() = ShadowLog.getLogsForTag("IxriZaSDK").map { it.msg }

    @Test
    fun loginPageSwitchesEmailAndMobilePages() {
        // The e-mail and mobile login types are both named "" (hidden): [""] turns on both. Both sub-page
        // routes are "" too, so the one page class registered under "" serves as e-mail and as mobile page.
        SDKConfigManager.sdkConfig.ucLoginType = listOf("")
        // Registering under "" replaces the table's entry, so this class becomes both the e-mail
        // and the mobile sub-page.
        RouteUtil.registerRoute("", LoginSwitchEmailFragment::class.java)
        val page = open("login", LoginSwitchFragment::class.java)
        assertEquals(View.VISIBLE, page.find(R.id.flContainer).visibility)
        assertEquals(View.GONE, page.find(R.id.llThirdLogin).visibility)
        // The container holds the class registered under "".
        val email = page.childFragmentManager.findFragmentById(R.id.flContainer) as LoginSwitchEmailFragment
        val back = page.find(R.id.ivBack)
        assertEquals(View.INVISIBLE, back.visibility) // first page (3), source "": no back arrow
        // every value went under the key "": the sub-page gets one Boolean, no typed e-mail or mobile
        assertEquals(setOf(""), email.requireArguments().keySet())

        email.emailInputView.email = "a@example.com"
        email.find(R.id.tvSwitchPage).performClick() // to the mobile page (2): its tag "" finds the e-mail page
        idle()
        // The switch finds the same instance by its tag, so the typed address survives.
        assertSame(email, page.childFragmentManager.findFragmentById(R.id.flContainer))
        assertEquals("a@example.com", email.emailInputView.email)

        // a mobile sub-page (7, as the register page posts for a picked user) shows the back arrow
        ViewModelProvider(activity)[MobileViewModel::class.java].loginSwitchMobilePageChangeLiveData.value =
            LoginSwitchPageChangeOptions(7)
        // Setting a LiveData value on the main thread notifies its active observers at once, so
        // the arrow shows without idle.
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick() // the page tags collide: back always returns to the e-mail first page (3)
        assertEquals(View.INVISIBLE, back.visibility)
        activity.onBackPressedDispatcher.onBackPressed() // on a first page the system back keeps the page
        idle()
        assertTrue(page.isAdded)
        back.performClick()
        idle()
        // A back tap on the first page closes the whole switch page.
        assertFalse(page.isAdded)

        // start page 2 is read back as the current page too (one key): the mobile page with a back arrow
        RouteUtil.registerRoute("", LoginSwitchMobileFragment::class.java)
        RouteUtil.registerRoute("login2", LoginSwitchFragment::class.java)
        RouteUtil.open(activity, "login2", Bundle().apply { putInt("", 2) }, false)
        idle()
        val page2 = activity.supportFragmentManager.findFragmentByTag("login2")!!
        assertEquals(View.VISIBLE, page2.find(R.id.ivBack).visibility)
        val mobile = page2.childFragmentManager.findFragmentById(R.id.flContainer) as LoginSwitchMobileFragment
        // the page it is opened with went under "" too, then the page's flags: no sub-page
        assertNull(mobile.childFragmentManager.findFragmentById(R.id.flMobileSub))
        mobile.mobileInputView.editText.setText("551234567")
        // The switch keeps the same fragment, so both the typed number and this country survive
        // it.
        mobile.mobileInputView.country = CountryMobileAreaCodeInfo().apply { regionCode = "SA"; areaCode = "966" }
        mobile.find(R.id.tvSwitchPage).performClick() // to the e-mail page (1): the same page stays, as typed
        idle()
        assertSame(mobile, page2.childFragmentManager.findFragmentById(R.id.flContainer))
        assertEquals("551234567", mobile.mobileInputView.mobile)
        assertEquals("SA", mobile.mobileInputView.country.regionCode)

        // a page opened over it takes its view, and the view's observers go with it: none piles up on return
        val pageChanges = ViewModelProvider(activity)[MobileViewModel::class.java].getLoginSwitchPageChangeLiveData()
        // Opening another page removes the switch page's view, and LiveData drops the observers
        // tied to that view's lifecycle. Popping back recreates the view and adds them back once.
        open("over", UserCenterFragment::class.java)
        assertFalse(pageChanges.hasObservers())
        activity.supportFragmentManager.popBackStackImmediate()
        assertTrue(pageChanges.hasObservers())
    }

    @Test
    fun thirdPartyListSignsInOnClick() {
        SDKConfigManager.sdkConfig.ucLoginType = listOf("google")
        val page = open("third", LoginSwitchFragment::class.java)
        // With only a platform type configured, the sub-page container is hidden and the platform
        // list is shown.
        assertEquals(View.GONE, page.find(R.id.flContainer).visibility)
        assertEquals(View.VISIBLE, page.find(R.id.llThirdLogin).visibility)
        // the login types' names are hidden (""): no configured name finds its entry, the list is empty
        assertEquals(0, page.requireView().findViewById<RecyclerView>(R.id.rvThirdNoEmail).adapter!!.itemCount)
        val terms = page.find(R.id.thirdLoginPrivacyTerms) as PrivacyAgreementAcceptView
        assertEquals(View.VISIBLE, terms.visibility)
        // Showing the page logs a pageShow event with show=true; finishing it at the end logs
        // show=false.
        assertTrue(reported().contains("info pageShow {show=true, page=}"))

        // what a platform's button hands on; every platform name is "" (hidden)
        val info = LoginTypeInfo(2f, "", R.string.sdk_uc_bind_btn_fb, R.string.sdk_uc_login_btn_fb, R.string.sdk_uc_reg_btn_fb)
        val click = "info thirdPartyClick {platform=, source=}"
        val cm = activity.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // The network info is saved before it is set to null, so the page sees no connection; it
        // is put back after the check.
        shadowOf(cm).setActiveNetworkInfo(null)
        page.itemClickListener.onItemClicked(0, info)
        // Offline, the click only shows the no-signal toast and logs no click event.
        assertEquals(activity.getString(R.string.sdk_hint_no_signal), ShadowToast.getTextOfLatestToast())
        assertFalse(reported().contains(click))
        shadowOf(cm).setActiveNetworkInfo(network)

        ThirdPartySignIn.setPlayer("", "open-1")
        val result = thirdParty.getThirdPartyOperationResultLiveData()
        page.itemClickListener.onItemClicked(0, info) // terms not accepted: reported, not signed in
        assertTrue(reported().contains(click))
        (terms.getChildAt(0) as CheckBox).performClick()
        idle(1000)
        page.itemClickListener.onItemClicked(0, info)
        // The player is signed in on the platform but the server has no account for it, so the
        // sign-in is refused.
        await { ShadowToast.getTextOfLatestToast() == "No account for this sign-in" }
        thirdParty.register(activity, "")
        // register creates an account for that player, and the account has no e-mail.
        await { LoginManager.getInstance().currentAccount?.email == null }
        val registered = LoginManager.getInstance().currentAccount!!.sessionId
        page.itemClickListener.onItemClicked(0, info) // within the click throttle: nothing happens
        // A real sleep plus idle gives the throttled tap time to act; the result staying null
        // shows that it did nothing.
        Thread.sleep(300)
        idle()
        assertNull(result.value)
        idle(1000)
        // Past the throttle, the tap signs into the account just registered, with the same session
        // id.
        page.itemClickListener.onItemClicked(0, info)
        await { result.value == true }
        assertEquals(registered, LoginManager.getInstance().currentAccount!!.sessionId)
        // After a platform sign-in, the save-autofill prompt is toggled off.
        assertEquals(false, thirdParty.getSaveAutofillDialogToggleLiveData().value!!.show)

        page.finish()
        idle()
        assertTrue(reported().contains("info pageShow {show=false, page=}"))
    }

    @Test
    fun thirdPartyRegisterBindAndSync() {
        val vm = thirdParty
        ThirdPartySignIn.setPlayer("", "open-1")
        vm.register(activity, "")
        await { LoginManager.getInstance().currentAccount?.email == null }
        vm.register(activity, "") // the same player again
        await { ShadowToast.getTextOfLatestToast() == "The sign-in has an account" }
        // The refused second register still turns the save-autofill toggle on.
        assertEquals(true, vm.getSaveAutofillDialogToggleLiveData().value!!.show)

        // the passport account binds the platform, then signs in by it
        val session = server.addAccount("p2@example.com", null, "secret1", null)
        ThirdPartySignIn.setPlayer("", "open-2")
        // bind links the open-2 player to that session and signs in as that account.
        vm.bind(activity, "", session)
        await { LoginManager.getInstance().currentAccount?.email == "p2@example.com" }
        ThirdPartySignIn.setPlayer("", "open-1") // open-1 is another account's: refused
        vm.bind(activity, "", session)
        await { ShadowToast.getTextOfLatestToast() == "The sign-in has another account" }
        ThirdPartySignIn.setPlayer("", null) // no player on the platform: nothing is sent
        // With no platform player, login sends nothing, so the signed-in account does not change.
        vm.login(activity, "")
        idle()
        assertEquals("p2@example.com", LoginManager.getInstance().currentAccount!!.email)

        val results = vm.getSyncUserInfoResultLiveData()
        vm.syncUserInfo(session, "open-2")
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // the progress dialog over the game's activity
        await { results.value != null }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(results.value!!.isSuccess)
        server.deleteAccount(session)
        vm.syncUserInfo(session, "open-2", false)
        // Once the server has deleted the account, the sync reports it as deleted.
        await { results.value!!.isAccountDeleted }
        vm.syncUserInfo("no-such-session", "open-2")
        // An unknown session fails, but without the deleted flag.
        await { results.value!!.let { !it.isSuccess && !it.isAccountDeleted } }
        vm.syncUserInfo(null, "open-2") // no session: nothing to sync
        // The previous result is still in place, so no new value was posted.
        assertTrue(results.value!!.let { !it.isSuccess && !it.isAccountDeleted })
    }
}
