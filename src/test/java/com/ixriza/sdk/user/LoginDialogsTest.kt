/*
 * Exercises the sign-in dialogs and the pages they lead to against the test base's server: e-mail,
 * mobile, e-mail verification and mobile registration. Each test opens a page through the route
 * table and types into the custom input views. It then clicks a SendButton and waits for its
 * running state to end. Finally it reads where navigation went: the CommonServicesFragment found
 * under the "" tag and the single value in its arguments. The SDKConfigManager config, the
 * CountryManager singleton and the activity's MobileViewModel carry state from one step to the
 * next, so the order of steps inside a test matters.
 */
package com.ixriza.sdk.user

import account.base.ui.page.fragment.CommonServicesFragment
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import base.ui.widget.dialog.tips.TooltipDialog
import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserHistoryManager
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.dialog.LoginDialogHostFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileRegisterFragment
import com.ixriza.sdk.user.ui.VerifyEmailFragment
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast

/**
 * Every route and bundle key is "" (StringFog): a "next page" route opens the route map's one "" entry,
 * CommonServicesFragment, and its bundle keeps only the last value put.
 */
@RunWith(RobolectricTestRunner::class)
class LoginDialogsTest : UCTestBase() {
    /**
     * A getter, not a stored value, so each use reads the current activity's manager.
     */
    private val fm get() = activity.supportFragmentManager
    /**
     * ViewModelProvider scoped to the activity returns the same MobileViewModel on every call, so
     * this is the instance all the pages share.
     */
    private val mobileVm get() = ViewModelProvider(activity)[MobileViewModel::class.java]
    /**
     * The cast to T is unchecked here, so a wrong id or view type fails only where the result is
     * used as T.
     */
    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)
    private fun BaseInputView.type(text: String) = editText.setText(text)

    /** The page the last route opened and the one value of its bundle. */
    private fun routed(): Any? = (fm.findFragmentByTag("") as CommonServicesFragment).requireArguments().get("")

    /** The sign-in dialog as the program opens it: the e-mail page, or the mobile one without e-mail sign-in. */
    private fun dialog(route: String, loginType: String): Fragment {
        // The login types are set only while open runs, where the dialog picks its page. They are
        // cleared right after so nothing later in the test, or in another test, sees them.
        SDKConfigManager.sdkConfig.ucLoginType = listOf(loginType)
        val host = open(route, LoginDialogHostFragment::class.java)
        SDKConfigManager.sdkConfig.ucLoginType = null
        // single() fails unless the host holds exactly one child page, which is the page the
        // dialog chose.
        return host.childFragmentManager.fragments.single()
    }

    /** Taps the box's arrow and picks the [index]th remembered account; returns the list's labels. */
    private fun pick(box: EmailInputView, index: Int): List<Any> {
        (0 until box.childCount).map { box.getChildAt(it) }.single { it is ImageView }.performClick()
        // Robolectric keeps the most recently shown ListPopupWindow, which the arrow click above
        // has just shown.
        val popup = ShadowListPopupWindow.getLatestListPopupWindow()
        // The labels are read before the item click, since the pick can close the popup and change
        // what is shown.
        val labels = popup.listView!!.adapter.let { a -> (0 until a.count).map { a.getItem(it) } }
        popup.performItemClick(index)
        idle()
        return labels
    }

    private fun china(): CountryMobileAreaCodeInfo {
        // The callback is empty, so the test polls until the list fills. single() then requires
        // exactly one entry with region CN.
        CountryManager.getInstance().loadCountries(activity) {}
        await { CountryManager.getInstance().countries.isNotEmpty() }
        return CountryManager.getInstance().countries.single { it.regionCode == "CN" }
    }

    @Test
    fun emailLoginDialog() {
        // With "" as the only login type, the dialog shows the e-mail page.
        var page = dialog("login", "")
        val box = page.find<EmailInputView>(R.id.llEmailName)
        val next = page.find<SendButton>(R.id.btnNext)
        // The button is enabled by any text at all; the e-mail rule is checked only on the click.
        assertFalse(next.isEnabled)
        box.type("player@example")
        assertTrue(next.isEnabled)
        next.performClick() // breaks the e-mail rule: nothing is sent
        assertTrue(box.isRuleError)
        assertFalse(next.isRunning)
        // Nothing was routed, so no fragment carries the "" tag yet.
        assertNull(fm.findFragmentByTag(""))

        box.type(email)
        next.performClick()
        assertTrue(next.isRunning) // operation 1
        // The routed page appears only after the server has answered, so the test polls for it.
        await { fm.findFragmentByTag("") != null }
        assertFalse(next.isRunning) // operation 3
        // The dialog host stays added but hidden while the next page is shown over it.
        assertTrue(page.requireParentFragment().isHidden)
        assertEquals(4, routed()) // an existing passport: page 4

        page = dialog("login2", "")
        page.find<EmailInputView>(R.id.llEmailName).type("new@example.com")
        page.find<SendButton>(R.id.btnNext).performClick()
        // The test waits on the host being hidden rather than on the tag, because a fragment
        // tagged "" already exists from the first routing.
        await { page.requireParentFragment().isHidden }
        idle()
        assertEquals(false, routed()) // page 5, then its valid flag overwrites the page under the one key
    }

    @Test
    fun emailDialogRememberedAccountsAndAutofill() {
        // the accounts this device signed in with, newest first, once each; the e-mail box lists those named by an e-mail
        for ((id, name, mobile) in listOf(Triple("1", email, null), Triple("2", "other@example.com", "8613900000001"),
                Triple("3", null, "8613900000002"), Triple("1", email, null))) {
            // Saving user id 1 a second time moves it to the front instead of adding a second
            // entry. So the list shows that address first, then the second account, and leaves out
            // id 3, which has no name.
            UserHistoryManager.save(activity, AccountInfo().apply { userId = id; this.name = name; this.mobile = mobile })
        }
        var page = dialog("login", "")
        var box = page.find<EmailInputView>(R.id.llEmailName)
        box.type("other@example.com")
        // Index 1 is the address already in the box, so nothing changes and the dialog stays
        // visible. The index 0 pick below chooses another address and routes on.
        assertEquals(listOf(email, "other@example.com"), pick(box, 1)) // the typed one: the page stays
        assertFalse(page.requireParentFragment().isHidden)
        pick(box, 0)
        assertTrue(page.requireParentFragment().isHidden)
        // user id, type 1, page 4, then the hidden source "" last: the bundle holds ""
        assertEquals("", routed())

        // autofill: a broken address shows the rule; a good one with its password opens the next page
        page = dialog("login2", "")
        box = page.find(R.id.llEmailName)
        box.type("player")
        // Setting the autofill password field triggers the check of the e-mail box at once, with
        // no button click.
        page.find<EditText>(R.id.etAutofillPassword).setText("secret1")
        assertTrue(box.isRuleError)
        assertFalse(page.requireParentFragment().isHidden)
        box.type(email)
        page.find<EditText>(R.id.etAutofillPassword).setText("secret12")
        idle()
        // A valid address with its password routes straight to the next page and hides the dialog.
        assertTrue(page.requireParentFragment().isHidden)
        assertEquals("", routed())
    }

    @Test
    fun mobileLoginDialog() {
        val china = china()
        var page = dialog("login", "google")
        val box = page.find<AreaMobileInputView>(R.id.llArea)
        val next = page.find<SendButton>(R.id.btnNext)
        // Before any pick, the area box shows CountryManager's default country.
        assertEquals(CountryManager.getInstance().defaultCountry!!.areaCode, box.areaCode)

        // the country button: the picker's route is "", so CommonServicesFragment opens over the hidden dialog
        // (the throttle's clock is static: a click of an earlier test must not count here)
        ThrottlerFastClicksHelper.lastClickTime = -ThrottlerFastClicksHelper.MIN_CLICK_INTERVAL.toLong()
        // The area box's first child is its country button.
        box.getChildAt(0).performClick()
        idle()
        assertTrue(page.requireParentFragment().isHidden)
        assertEquals("", routed())
        // the picker hands the chosen country back
        mobileVm.selectedCountry().value = china
        assertEquals("86", box.areaCode)

        box.type("23800000000") // breaks China's rule: nothing is sent
        next.performClick()
        assertTrue(box.isRuleError)
        assertFalse(next.isRunning)
        box.type("13800000000")
        next.performClick()
        assertTrue(next.isRunning) // state 1
        await { !next.isRunning } // state 3
        idle()
        // After a successful mobile check, the bundle's single value is the page number 7.
        assertEquals(7, routed())

        page = dialog("login2", "google") // the chosen country stays
        page.find<EmailInputView>(R.id.llArea).type("13900000000")
        page.find<SendButton>(R.id.btnNext).performClick()
        await { page.requireParentFragment().isHidden }
        idle()
        assertEquals(false, routed()) // page 8, then its valid flag under the one key
    }

    @Test
    fun mobileDialogAutofillAndServerDown() {
        // A country set before the dialog opens is the one its area box uses.
        mobileVm.selectedCountry().value = china()
        var page = dialog("login", "google")
        val box = page.find<EmailInputView>(R.id.llArea)
        // Letters in the number fail the mobile rule as soon as a password is typed, and a toast
        // states the reason.
        box.type("1380000abcd")
        page.find<EditText>(R.id.etAutofillPassword).setText("secret1")
        assertEquals("Invalid mobile number", ShadowToast.getTextOfLatestToast())
        assertTrue(box.isRuleError)
        assertFalse(page.requireParentFragment().isHidden)
        box.type("13800000000")
        page.find<EditText>(R.id.etAutofillPassword).setText("secret12")
        idle()
        assertEquals("", routed()) // mobile, password, type 2, page 7, then the hidden source ""

        page = dialog("login2", "google")
        page.find<EmailInputView>(R.id.llArea).type("13800000000")
        // With the test server closed, the request fails. The button passes through its running
        // state and stops, and the dialog stays visible.
        server.close()
        val next = page.find<SendButton>(R.id.btnNext)
        next.performClick()
        assertTrue(next.isRunning)
        await { !next.isRunning } // state 4
        assertFalse(page.requireParentFragment().isHidden)
    }

    @Test
    fun verifyEmail() {
        // Scoped to the activity, so it is the same EmailViewModel the verify page uses.
        val vm = ViewModelProvider(activity)[EmailViewModel::class.java]
        val page = open("verify", VerifyEmailFragment::class.java)
        val box = page.find<EmailInputView>(R.id.llEmail)
        val send = page.find<SendButton>(R.id.btnNext)
        assertEquals(email, box.email) // the account's name
        send.performClick()
        assertTrue(send.isRunning)
        await { fm.findFragmentByTag("TooltipDialog") != null }
        // The server recorded a code for the account's address, so the request reached it.
        assertNotNull(server.issuedCode(email))
        val tip = fm.findFragmentByTag("TooltipDialog") as TooltipDialog
        assertEquals("A confirmation link was sent to your e-mail", tip.find<TextView>(R.id.tvTooltipMessage).text.toString())
        // The sent flag is set only when the tooltip is dismissed, not when the mail goes out.
        assertNull(vm.verifyEmailSent().value)
        tip.find<View>(R.id.btnTooltipOk).performClick()
        idle()
        assertEquals(true, vm.verifyEmailSent().value)
        // Dismissing the tooltip also removes the verify page.
        assertFalse(page.isAdded)

        // the address of the arguments; the server refuses the mail of an expired session: the button stops
        signIn("expired")
        RouteUtil.registerRoute("verify2", VerifyEmailFragment::class.java)
        // Opened directly with an address in its arguments, which the box shows instead of the
        // account's name.
        RouteUtil.open(activity, "verify2", Bundle().apply { putString("", "other@example.com") }, false)
        idle()
        val again = fm.findFragmentByTag("verify2")!!
        assertEquals("other@example.com", again.find<EmailInputView>(R.id.llEmail).email)
        again.find<SendButton>(R.id.btnNext).performClick()
        await { !again.find<SendButton>(R.id.btnNext).isRunning }
        assertTrue(again.isAdded)
        // A refused request shows no confirmation tooltip, and the page stays open.
        assertNull(fm.findFragmentByTag("TooltipDialog"))
    }

    @Test
    fun mobileRegistration() {
        val china = china()
        val mobilePage = open("mobile", LoginSwitchMobileFragment::class.java)
        val number = mobilePage.mobileInputView
        assertEquals(CountryManager.getInstance().defaultCountry!!.areaCode, number.areaCode)
        // A function, so each call finds whatever child currently sits in flMobileSub; that child
        // comes and goes as the page changes.
        val sub = { mobilePage.childFragmentManager.findFragmentById(R.id.flMobileSub) }
        // page 8 on the mobile page's changes: the register page, under the number typed first
        fun register(mobile: String): Fragment {
            number.type(mobile)
            // Setting the page-change value to 8 is what shows the register page. The idle lets
            // the fragment transaction commit.
            mobileVm.loginSwitchMobilePageChangeLiveData.value = LoginSwitchPageChangeOptions(8)
            idle()
            return sub() as LoginSwitchMobileRegisterFragment
        }
        // With China set, the ten-digit number starting with 2 fails China's rule on the register
        // click.
        number.country = china
        var page = register("2391234567")
        assertEquals(View.GONE, mobilePage.find<View>(R.id.llPwd).visibility) // the register page has its own
        page.find<EmailPasswordView>(R.id.llPwd).type("secret9")
        page.find<EmailVerifyCodeView>(R.id.llVerifyCode).type("123456")
        page.find<SendButton>(R.id.btnReg).performClick() // breaks China's rule: nothing is sent
        assertTrue(number.isRuleError)
        idle(1000)
        number.type("13912345678") // the number edited: page 6, the register page goes
        idle()
        assertNull(sub())

        page = register("13912345678")
        val account = "8613912345678"
        val code = page.find<EmailVerifyCodeView>(R.id.llVerifyCode)
        // The send-code control is the code view's only TextView child that is not an EditText.
        val sendCode = (0 until code.childCount).map { code.getChildAt(it) }.single { it is TextView && it !is EditText }
        val pwd = page.find<EmailPasswordView>(R.id.llPwd)
        val reg = page.find<SendButton>(R.id.btnReg)
        idle(900)
        assertNull(server.issuedCode(account))
        // Sampling at 900 ms and then at 1000 ms pins the delay: there is no code before the mark
        // and one right after it.
        idle(100) // a code is asked for 1 s after the page opens: answer 2 starts the countdown
        await { !sendCode.isEnabled }
        val issued = server.issuedCode(account)!!
        // Advancing by the full countdown length enables the send-code control again.
        idle(EmailVerifyCodeView.COUNTDOWN_MILLIS)
        assertTrue(sendCode.isEnabled)
        sendCode.performClick() // asked again at once: answer 5 starts it too, no new code
        await { !sendCode.isEnabled }
        assertEquals(issued, server.issuedCode(account))

        // new password, then code checked: the failing field shows its error, nothing is sent
        assertFalse(reg.isEnabled)
        // Each pair sets the password and the code, then checks that only the listed view shows a
        // rule error. "abc" fails as a password first. With a valid password, the two-digit code
        // is the one that fails.
        for ((values, failing) in listOf(listOf("abc", "12") to pwd, listOf("secret9", "12") to code)) {
            pwd.type(values[0]); code.type(values[1])
            reg.performClick()
            listOf(number, pwd, code).forEach { assertEquals(it === failing, it.isRuleError) }
            assertFalse(reg.isRunning)
        }
        // Chooses a six-digit code that always differs from the issued one.
        code.type(if (issued == "111111") "222222" else "111111") // wrong code: the server's refusal, the button stops
        reg.performClick()
        assertTrue(reg.isRunning)
        await { !reg.isRunning }
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast())
        assertEquals("8613800000000", LoginManager.getInstance().currentAccount!!.mobile) // still the player

        code.type(issued)
        reg.performClick()
        await { !reg.isRunning }
        // The signed-in account is now the new number with China's 86 prefix.
        assertEquals(account, LoginManager.getInstance().currentAccount!!.mobile)

        // the device now remembers the new account: picked from the number's list, the page switches to 7:
        // the register page goes, the mobile page's password box is back
        val changes = ArrayList<LoginSwitchPageChangeOptions>()
        // Only changes posted after this point are recorded, so earlier page changes do not count.
        mobileVm.loginSwitchMobilePageChangeLiveData.observe(activity) { changes.add(it) }
        val id = LoginManager.getInstance().currentAccount!!.userId
        assertEquals(listOf(account), pick(number, 0))
        // The pick posts exactly one change: page 7, carrying the picked user.
        assertEquals(listOf(LoginSwitchPageChangeOptions(7, selectedUser = UserListInfo(id, account, account))), changes)
        assertNull(sub())
        assertEquals(View.VISIBLE, mobilePage.find<View>(R.id.llPwd).visibility)
    }
}
