/*
 * Exercises the plumbing around the security-password pages: the reset-password guides chosen by
 * ResetPwdServiceManager, routing through RouteUtil and the proxy activity, and the keyboard
 * monitor that scrolls focused fields into view. Setup resets shared global state: the recorded
 * customer-service calls, the fast-click throttle's last tag and the configured login types.
 * Teardown clears the login types and maps route "" back to CommonServicesFragment. Every reset
 * route and the throttle tag are "", so tests wait idle(1000) between openings for the one-second
 * throttle to let the next one through. Counting fragments tagged "" tells how many reset pages
 * opened.
 */
package com.ixriza.sdk.user

import account.base.ui.page.fragment.CommonServicesFragment
import android.content.Intent
import android.os.Bundle
import android.animation.ObjectAnimator
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.faq.CustomerService
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitorWindow
import com.ixriza.sdk.user.base.keyboardmonitor.editScrolls
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.resetPwdWithFaq
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.showSubFragmentAndHideOthersByTag
import com.ixriza.sdk.user.base.util.showResetFromModifyPassword
import com.ixriza.sdk.user.base.util.showResetPassword
import com.ixriza.sdk.user.base.util.showResetPasswordDialog
import com.ixriza.sdk.user.base.util.showResetSecurityPassword
import com.ixriza.sdk.user.ui.BindFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdFragment
import com.ixriza.sdk.user.ui.LoginSwitchFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileFragment
import com.ixriza.sdk.user.ui.ModifySecurityPwdFragment
import com.ixriza.sdk.user.ui.UCProxyActivity
import com.ixriza.sdk.user.ui.UserCenterFragment
import com.ixriza.sdk.user.viewmodels.MobileViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class UserCenterFlowsTest : UCTestBase() {
    private val fm get() = activity.supportFragmentManager
    private val selectorTag = "UCResetPwdSelectorFragment"

    @Before
    fun clean() {
        CustomerService.shown.clear()
        // "-" is a tag no route here uses, so a test's first opening is never taken for a repeat
        // of the previous test's.
        ThrottlerFastClicksHelper.previousTag = "-"
        SDKConfigManager.sdkConfig.ucLoginType = listOf("") // e-mail and mobile share the name "": both or neither
    }

    @After
    fun noLoginTypes() {
        SDKConfigManager.sdkConfig.ucLoginType = null
        // Undoes keyboardScrollsTheSignInPage's registration of LoginSwitchMobileFragment under
        // route "".
        RouteUtil.routeMap[""] = CommonServicesFragment::class.java
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /**
     * Runs the looper after the click, so any dialog or transaction the click starts exists before
     * the next assertion.
     */
    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick().also { idle() }
    /**
     * The !! throws when no fragment carries the tag, so a call also asserts that it is shown.
     */
    private fun shown(tag: String) = fm.findFragmentByTag(tag)!!
    /**
     * Only LogUtil lines that start with "info " count as reports.
     */
    private fun reports() = ShadowLog.getLogsForTag(LogUtil.TAG).map { it.msg }.filter { it.startsWith("info ") }
    private fun routed() = fm.findFragmentByTag("") // every reset route is ""
    /**
     * name is set to the e-mail too, as signIn does.
     */
    private fun account(mail: String?, mobile: String?) = AccountInfo().apply { name = mail; email = mail; this.mobile = mobile }

    @Test
    fun resetSecurityPasswordFromThePage() {
        val page = open("modify", ModifySecurityPwdFragment::class.java)
        page.click(R.id.tvResetSecurityPwd)
        val selector = shown(selectorTag)
        assertEquals("Reset by e-mail", selector.text(R.id.tvResetFromEmail))
        idle(1000) // the selector and the route share the throttle tag ""
        selector.click(R.id.tvResetFromEmail)
        // The selector is removed before the reset page appears under the tag "".
        assertNull(fm.findFragmentByTag(selectorTag))
        // Whatever class route "" maps to is the page that opened.
        assertEquals(RouteUtil.routeMap[""], routed()!!.javaClass)
    }

    @Test
    fun resetGuidesByLoginTypesAndBinding() {
        val page = open("modify", ModifySecurityPwdFragment::class.java)
        val bundle = Bundle()
        // nothing bound: the tip dialog, whose button opens the FAQ entry
        ResetPwdServiceManager.showResetSecurityPassword(page, account(null, null), "entry"); idle()
        val tip = shown("UCCommonTipDialog")
        assertEquals("Failed", tip.text(R.id.tvTipTitle))
        assertTrue(tip.text(R.id.tvTipMessage).contains("no mobile is bound"))
        tip.click(R.id.btnPositive)
        // The positive button opens the FAQ for the source passed in, recorded as "faq:entry".
        assertEquals(listOf("faq:entry"), CustomerService.shown)
        ResetPwdServiceManager.showResetSecurityPassword(page, account(email, null), "entry", bundle); idle()
        assertSame(bundle, routed()!!.arguments) // one bound: its route at once
        // Waits out the throttle, because the next opening also uses the tag "".
        idle(1000)
        ResetPwdServiceManager.showResetPassword(page, bundle); idle() // both integrated: the selector, over a mask
        assertTrue(shown(selectorTag).requireView().background != null)
        shown(selectorTag).click(R.id.tvResetFromMobile) // a choice within a second: the selector closes, nothing opens
        assertNull(fm.findFragmentByTag(selectorTag))
        // Still one page under "": the choice made within a second of the previous route was
        // swallowed.
        assertEquals(1, fm.fragments.count { it.tag == "" })

        SDKConfigManager.sdkConfig.ucLoginType = listOf("google") // neither: no route, the hints have no mobile part
        idle(1000)
        // Neither form of showResetPassword opens the selector while no login type offers e-mail
        // or mobile.
        ResetPwdServiceManager.showResetPassword(page, bundle); page.showResetPassword(bundle); idle()
        assertNull(fm.findFragmentByTag(selectorTag))
        page.showResetPasswordDialog(); idle()
        val hint = shown("TooltipDialog")
        assertEquals("Your e-mail is not verified; please contact support", hint.text(R.id.tvTooltipMessage))
        hint.click(R.id.btnTooltipOk)
        // The tooltip's OK opens a customer-service conversation, recorded with nothing after the
        // colon.
        assertEquals("conversation:", CustomerService.shown.last())
        page.showResetSecurityPassword(account(email, "1")); idle()
        // Even with both bound, this login type opens no reset page, and the tooltip stays shown.
        assertEquals(1, fm.fragments.count { it.tag == "" })
        assertTrue(shown("TooltipDialog").isAdded)

        SDKConfigManager.sdkConfig.ucLoginType = listOf("")
        idle(1000)
        page.showResetFromModifyPassword(account(email, null)); idle() // one bound: its route, with a false flag
        // assertSame against false checks the Boolean flag stored under the key "".
        assertSame(false, routed()!!.requireArguments().get(""))
        idle(1000)
        page.showResetSecurityPassword(account(email, "1")); idle() // both bound: the plain selector, no mask
        assertNull(shown(selectorTag).requireView().background)
        // Unlike the masked selector, this one is opened from the page for a both-bound account.
        assertEquals("Reset by mobile", shown(selectorTag).text(R.id.tvResetFromMobile))
        idle(1000)
        shown(selectorTag).click(R.id.tvResetFromMobile)
        // Three pages under "": the one from showResetSecurityPassword with the e-mail only, the
        // one from showResetFromModifyPassword, and the mobile choice just made.
        assertEquals(3, fm.fragments.count { it.tag == "" })
    }

    @Test
    fun resetPasswordDialogWithEmailVerification() {
        val page = open("modify", ModifySecurityPwdFragment::class.java)
        ResetPwdServiceManager.showResetPwdDialog(page, Bundle(), "login", true, R.string.sdk_uc_unVerifyEmail_hint, email); idle()
        var dialog = shown("UCCommonTipDialog")
        // With the verify flag true, the dialog offers Verify as its positive button and Contact
        // support as its negative one.
        assertEquals("Verify", dialog.text(R.id.btnPositive))
        assertEquals("Contact support", dialog.text(R.id.btnNegative))
        dialog.click(R.id.btnPositive)
        // the flag and the source are put under one key "": the source is left
        assertEquals("login", routed()!!.requireArguments().get(""))
        // Two reports come in order: the reset itself, then the e-mail verification guide naming
        // the page's class and the address.
        assertEquals(
            listOf("info resetPassword {source=login, type=null, action=, result=null}",
                "info emailVerifyGuide {page=ModifySecurityPwdFragment, action=, email=$email}"), reports())
        // Clears the log, so later reports are counted from here.
        ShadowLog.clear()
        ResetPwdServiceManager.showResetPwdDialog(page, Bundle(), "", true, null); idle()
        shown("UCCommonTipDialog").click(R.id.btnNegative) // no address given: no guide report
        // The negative button opens the FAQ for the empty source.
        assertEquals(listOf("faq:"), CustomerService.shown)
        assertEquals(listOf("info resetPassword {source=, type=null, action=, result=null}"), reports())
        ResetPwdServiceManager.showResetPwdDialog(page, Bundle(), "x", false, null); idle()
        dialog = shown("UCCommonTipDialog")
        assertEquals("Contact support", dialog.text(R.id.btnPositive))
        // With the flag false, Contact support sits on the positive button and the negative one is
        // not shown.
        assertFalse(dialog.requireView().findViewById<View>(R.id.btnNegative).isShown)
        dialog.click(R.id.btnPositive)
        // settings (source "") and login open the same hidden entry ""
        resetPwdWithFaq(activity, "login")
        // Three FAQ openings and three reset reports since the log was cleared: the second
        // dialog's negative button, the third dialog's positive button, and the direct call.
        assertEquals(listOf("faq:", "faq:", "faq:"), CustomerService.shown)
        assertEquals(3, reports().count { it.startsWith("info resetPassword") })
    }

    @Test
    fun routesOpenPagesOverTheContent() {
        val extra = Bundle()
        RouteUtil.registerRoute("a", UserCenterFragment::class.java)
        RouteUtil.registerRoute("b", BindFragment::class.java)
        RouteUtil.open(activity, "a", extra); idle()
        val a = shown("a") as UserCenterFragment
        // The page receives the very Bundle passed in.
        assertSame(extra, a.arguments)
        assertEquals(android.R.id.content, a.id)
        // Pages go into android.R.id.content and onto the back stack under their route's name.
        assertEquals("a", fm.getBackStackEntryAt(0).name)
        RouteUtil.open(activity, "a", extra); idle() // the same route again within a second: ignored
        assertEquals(1, fm.backStackEntryCount)
        // Hiding a keeps it on the back stack.
        a.hide(); idle()
        RouteUtil.open(activity, "b"); idle() // another route opens at once
        val b = shown("b")
        b.showPreviousFromBackStack(); idle()
        // showPreviousFromBackStack shows the hidden page below again.
        assertFalse(a.isHidden)
        b.finish(); idle()
        assertNull(fm.findFragmentByTag("b"))
        // finish removes b and its entry, leaving only a's.
        assertEquals(1, fm.backStackEntryCount)
        RouteUtil.open(activity, "b", null, false); idle() // replace: the only page over the content
        assertEquals(listOf(fm.findFragmentByTag("b")), fm.fragments)

        val parent = open("modify", ModifySecurityPwdFragment::class.java)
        // A sub-page goes into the parent's child manager, in the container given.
        RouteUtil.openSubFragment(parent, "a", R.id.flBaseContent); idle()
        val sub = parent.childFragmentManager.fragments.single()
        assertTrue(sub is UserCenterFragment)
        RouteUtil.openSubFragment(parent, "a", R.id.flBaseContent); idle() // found again by its route
        assertSame(sub, parent.childFragmentManager.fragments.single())
        val x = BindFragment(); val y = BindFragment()
        // commitNow adds both at once with x hidden. Showing by tag then reveals the first tag, x,
        // and hides the other listed tag, y.
        parent.childFragmentManager.beginTransaction().add(x, "x").add(y, "y").hide(x).commitNow()
        parent.showSubFragmentAndHideOthersByTag("x", "y"); idle()
        assertFalse(x.isHidden)
        assertTrue(y.isHidden)

        // from another context: the proxy activity; its route key and extras key are both "", so the extras
        // (here none) replace the route and the proxy finishes at once
        RouteUtil.open(activity.application, "c"); idle()
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(UCProxyActivity::class.java.name, intent.component!!.className)
        // A context that is not an activity gets the new-task flag on the proxy's intent.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The proxy built from that intent finishes during setup.
        assertTrue(Robolectric.buildActivity(UCProxyActivity::class.java, intent).setup().get().isFinishing)
        // With a route under RouteUtil.KEY_TAG, the proxy opens that route's page itself.
        val proxy = Robolectric.buildActivity(UCProxyActivity::class.java, Intent().putExtra(RouteUtil.KEY_TAG, "a")).setup().get()
        assertTrue(proxy.supportFragmentManager.findFragmentByTag("a") is UserCenterFragment)
        proxy.supportFragmentManager.popBackStackImmediate() // it closes with its last page
        assertTrue(proxy.isFinishing)
    }

    /**
     * Reads a private field of the KeyboardMonitor object by reflection. The object is passed to
     * get as the receiver, which serves whether its backing field is static or per-instance.
     */
    private fun monitor(field: String) = KeyboardMonitor::class.java.getDeclaredField(field).apply { isAccessible = true }.get(KeyboardMonitor)

    /**
     * Calls the monitor's height listener as the keyboard window would, with the given height and
     * false. It then runs the looper for wait ms, 300 by default, or not at all when wait is null.
     */
    private fun keyboard(height: Int, wait: Long? = 300) =
        (monitor("heightListener") as KeyboardMonitorWindow.HeightListener).onHeightChanged(height, false).also { wait?.let { idle(it) } }

    /**
     * The current value of the monitor's animator, taken as the scroll offset in pixels.
     */
    private fun scrolledTo() = (monitor("objectAnimator") as ObjectAnimator).animatedValue as Int

    @Test
    @Config(qualifiers = "w470dp-h200dp-land") // a short screen: the field sits low
    fun keyboardMonitorInLandscape() {
        val mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // The resize mode set here must come back when the monitor is torn down, as checked below.
        activity.window.setSoftInputMode(mode)
        editScrolls.clear() // fields of earlier tests' pages, whose activities are never destroyed here
        KeyboardMonitor.injectMonitor(activity)
        val heard = mutableListOf<Boolean>()
        val page = open("close", CloseSecurityPwdFragment::class.java) // a page's resume sets the monitor up
        KeyboardMonitor.registerWatching(object : KeyboardMonitor.IInputMonitor {
            override fun onKeyboardChanged(visible: Boolean) { heard += visible }
        })
        // While the monitor runs, the window is set to adjust-nothing, so the window does not
        // resize itself for the keyboard.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, activity.window.attributes.softInputMode)
        val field = page.requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)
        val info = editScrolls.single { it.currentView == field.editText } // registered with its page's scroll view
        field.editText.requestFocus()
        // the keyboard is the device's: its window's height report is made here
        keyboard(200)
        val last = page.requireView().findViewById<View>(R.id.tvResetSecurityPwd)
        val loc = IntArray(2).also { last.getLocationOnScreen(it) }
        val dy = scrolledTo()
        // After a 200-pixel keyboard, the offset is positive and lifts the page's reset link clear
        // of it. The link's bottom minus dy lies above the screen's height minus 200.
        assertTrue(dy > 0 && loc[1] + last.height - dy < activity.resources.displayMetrics.heightPixels - 200)
        // One visibility event, true, for the keyboard opening.
        assertEquals(listOf(true), heard)
        // the page hands the report to its helper: the page's root scrolls the field and half its height into the frame
        val at = IntArray(2).also { field.editText.getLocationInWindow(it) }[1]
        assertTrue(page.requireView().scrollY > 0)
        // The field's top plus one and a half of its heights lands exactly on the screen's bottom.
        // For example, a 40 px field would sit with its top 60 px above the bottom edge.
        assertEquals(activity.resources.displayMetrics.heightPixels, at + field.editText.height * 3 / 2)
        // the animated property's name is hidden (""): the view does not move by itself
        assertEquals(0, info.scrollView.scrollY)
        // Moves the scroll view by hand to dy, so closing the keyboard can be seen to bring the
        // offset back.
        info.scrollView.scrollTo(0, dy)
        keyboard(0)
        // A height of 0 closes the keyboard, and the animator ends at 0.
        assertEquals(0, scrolledTo())
        assertEquals(listOf(true, false), heard)
        keyboard(200, null)
        keyboard(150) // a new height while the scroll runs: it is cancelled, its end heard once
        // Three trues follow the earlier false: the two height reports and the single end of the
        // cancelled scroll.
        assertEquals(listOf(true, false, true, true, true), heard)
        page.finish(); idle() // the last page goes: the monitor is torn down
        // Teardown puts back the resize mode set at the start and drops every registered field.
        assertEquals(mode, activity.window.attributes.softInputMode)
        assertTrue(editScrolls.isEmpty())

        // a page that closes before the monitor's window comes up leaves it down
        KeyboardMonitor.injectMonitor(activity)
        RouteUtil.open(activity, "close", null, false)
        // Only the pending transactions run, not other looper tasks, so the monitor's window is
        // not up yet when the page is popped.
        activity.supportFragmentManager.executePendingTransactions()
        // The monitor keeps its popup through a weak reference.
        val window = (monitor("inputMethodMonitorWindow") as WeakReference<*>).get() as PopupWindow
        activity.supportFragmentManager.popBackStackImmediate(); idle()
        assertFalse(window.isShowing)
        // an activity that finishes with its pages open takes its monitor along: the next one gets its own
        val other = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        KeyboardMonitor.injectMonitor(other.get())
        RouteUtil.open(other.get(), "close", null, false); idle()
        // That activity is finished and destroyed while its page is still open.
        other.get().finish(); other.pause().stop().destroy()
        KeyboardMonitor.injectMonitor(activity)
        val again = open("close", CloseSecurityPwdFragment::class.java)
        // The next activity's page sets up a fresh monitor and switches this window to
        // adjust-nothing again.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, activity.window.attributes.softInputMode)
        // Closing the page tears the monitor down, so later tests start without it.
        again.finish(); idle()
    }

    @Test
    @Config(qualifiers = "land")
    fun keyboardScrollsTheSignInPage() {
        editScrolls.clear()
        val mobileVm = ViewModelProvider(activity)[MobileViewModel::class.java]
        // Records every scroll offset the mobile view model publishes.
        val offsets = ArrayList<ScrollerViewByOffset>().also { list -> mobileVm.getScrollerViewLiveData().observeForever { list += it } }
        RouteUtil.registerRoute("", LoginSwitchMobileFragment::class.java) // the sub-pages' route "" (hidden)
        val page = open("login", LoginSwitchFragment::class.java, Bundle().apply { putInt("", 2) }) // sets the monitor up
        val mobile = page.childFragmentManager.findFragmentById(R.id.flContainer) as LoginSwitchMobileFragment
        mobileVm.loginSwitchMobilePageChangeLiveData.value = LoginSwitchPageChangeOptions(8)
        idle() // the register page, its code box focused
        // The register button is the view that the scroll must bring into sight.
        val reg = mobile.childFragmentManager.findFragmentById(R.id.flMobileSub)!!.requireView().findViewById<View>(R.id.btnReg)
        page.stubView.scrollTo(0, 100) // scrolled below its title; the scroll of the hidden property "" leaves it there
        // The expected offset comes from the same helper, applied to the register button inside
        // the mobile page.
        val dy = ScrollerViewHelper.computeOpenedKeyboardScrollY(activity, mobile.requireView(), reg)!!
        keyboard(200) // reported to the sign-in page, whose mobile page computes the offset after 300 ms
        idle(300)
        // Exactly one offset, (0, dy), is published once the 300 ms delay has run.
        assertEquals(listOf(ScrollerViewByOffset(0, dy)), offsets)
        // at the scroll's end, the title scrolled out of sight shows in the header
        assertEquals("Sign in", page.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        page.finish(); idle() // the monitor goes with the last page
    }
}
