/*
 * Drives the close, modify and verify security-password screens through their real views against
 * the local passport server, where the base class gives the signed-in account the security
 * password "abc123". Each test opens a page by route, types into its EmailPasswordView fields and
 * clicks its SendButton. It then checks the latest toast, the button's running and enabled state,
 * whether the page is still added, and the results on the activity-scoped
 * SecurityPasswordViewModel. The submit helper waits only when a click really started a request,
 * so local rule failures return at once.
 */
package com.ixriza.sdk.user

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.ui.CloseSecurityPwdFragment
import com.ixriza.sdk.user.ui.ModifySecurityPwdFragment
import com.ixriza.sdk.user.ui.VerifySecurityPwdFragment
import com.ixriza.sdk.user.viewmodels.SecurityPasswordViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SecurityPasswordScreensTest : UCTestBase() {
    private val vm get() = ViewModelProvider(activity)[SecurityPasswordViewModel::class.java]

    private fun Fragment.field(id: Int) = requireView().findViewById<EmailPasswordView>(id)
    private fun Fragment.button(id: Int) = requireView().findViewById<SendButton>(id)
    /**
     * A page whose removal has run, or is running, counts as gone.
     */
    private fun Fragment.shown() = isAdded && !isRemoving

    /** Types [password] and confirms; waits for the server when the button goes running. */
    private fun submit(page: Fragment, field: Int, button: Int, password: String) {
        page.field(field).editText.setText(password)
        page.button(button).performClick()
        // A click rejected by a local rule never sets the button running, so no wait happens.
        // Otherwise the wait also ends when the page's view is gone, since a successful submit may
        // close the page before the button can be read again.
        if (page.button(button).isRunning) await { page.view == null || !page.button(button).isRunning }
    }

    @Test
    fun closeSecurityPassword() {
        val page = open("close", CloseSecurityPwdFragment::class.java)
        val field = page.field(R.id.llSecurityPwd)
        // With the field still empty, the confirm button is disabled.
        assertFalse(page.button(R.id.btnConfirmBtn).isEnabled)

        submit(page, R.id.llSecurityPwd, R.id.btnConfirmBtn, "ab") // breaks the rule: nothing is sent
        assertTrue(field.isRuleError)
        // The close result is still null, so not even a running state was posted and no request
        // left.
        assertNull(vm.getSecurityClosePasswordLiveData().value)

        submit(page, R.id.llSecurityPwd, R.id.btnConfirmBtn, "zzz999") // wrong: the page stays, button stopped
        assertEquals("Wrong security password", ShadowToast.getTextOfLatestToast())
        assertTrue(page.shown())
        // After the server's refusal the button has stopped running and the page stays open for
        // another try.
        assertFalse(page.button(R.id.btnConfirmBtn).isRunning)

        // This step does not use submit: the running state must be read right after the click,
        // before the server answers.
        page.field(R.id.llSecurityPwd).editText.setText("abc123")
        page.button(R.id.btnConfirmBtn).performClick()
        assertTrue(page.button(R.id.btnConfirmBtn).isRunning)
        // isComplete is the last state posted for one request.
        await { vm.getSecurityClosePasswordLiveData().value?.isComplete == true }
        assertEquals("Security password turned off", ShadowToast.getTextOfLatestToast())
        // the result publishes the switch change: the screen closes on it, before its own 800 ms post
        assertTrue(vm.getSecurityPwdSwitchChangedLiveData().value!!.isSuccess)
        // idle() runs only tasks already due, so the removal seen next comes from the switch
        // change, not from the delayed post.
        idle()
        assertFalse(page.shown())
    }

    @Test
    fun modifySecurityPassword() {
        val page = open("modify", ModifySecurityPwdFragment::class.java)
        val (old, new, re) = listOf(R.id.llOldPwd, R.id.llNewPwd, R.id.llReNewPwd).map { page.field(it) }
        old.editText.setText("abc123")
        new.editText.setText("new456")
        // Two filled fields are not enough; the confirm button stays disabled until all three have
        // text.
        assertFalse(page.button(R.id.btnConfirm).isEnabled)
        // old, new, repeat checked in that order: the failing field shows its error, the others reset
        for ((values, failing) in listOf(
            listOf("a", "b", "c") to old, listOf("abc123", "b", "c") to new,
            listOf("abc123", "new456", "c") to re, listOf("abc123", "new456", "new457") to re
        )) {
            // Every field is put into its error state before typing, so the check after the click
            // proves that passing fields are reset and not just left alone.
            old.setTextRuleError(); new.setTextRuleError(); re.setTextRuleError()
            old.editText.setText(values[0]); new.editText.setText(values[1]); re.editText.setText(values[2])
            page.button(R.id.btnConfirm).performClick()
            // The identity check singles out the failing field, which must show the error while
            // the other two must not. In the last case every field passes its own rule, and the
            // repeat fails only because "new457" differs from "new456".
            listOf(old, new, re).forEach { assertEquals(it === failing, it.isRuleError) }
            // None of the four cases posts a modify result.
            assertNull(vm.getSecurityModifyPasswordLiveData().value)
        }
        // Now every local rule passes, so only the server can refuse the wrong old password
        // "wrong1".
        re.editText.setText("new456")
        old.editText.setText("wrong1")
        page.button(R.id.btnConfirm).performClick()
        await { !page.button(R.id.btnConfirm).isRunning }
        assertEquals("Wrong security password", ShadowToast.getTextOfLatestToast())

        old.editText.setText("abc123")
        page.button(R.id.btnConfirm).performClick()
        assertTrue(page.button(R.id.btnConfirm).isRunning)
        await { vm.getSecurityModifyPasswordLiveData().value?.isComplete == true }
        assertEquals("Security password changed", ShadowToast.getTextOfLatestToast())
        // The page closes on a delay: it is still shown after 700 ms and gone once 900 ms have
        // passed.
        idle(700)
        assertTrue(page.shown())
        idle(200)
        assertFalse(page.shown())

        // the new password is the one that closes it now
        val close = open("close2", CloseSecurityPwdFragment::class.java)
        submit(close, R.id.llSecurityPwd, R.id.btnConfirmBtn, "abc123")
        // After the change, the old value "abc123" is refused by the server.
        assertEquals("Wrong security password", ShadowToast.getTextOfLatestToast())
        submit(close, R.id.llSecurityPwd, R.id.btnConfirmBtn, "new456")
        assertTrue(vm.getSecurityClosePasswordLiveData().value!!.isComplete)
        assertEquals("Security password turned off", ShadowToast.getTextOfLatestToast())

        // no e-mail or mobile bound: no reset link, also once a new-password box had the focus and lost it
        LoginManager.getInstance().currentAccount!!.apply { name = null; mobile = null }
        val bare = open("modify2", ModifySecurityPwdFragment::class.java)
        // Focus moves to the new-password box and back to the old one, so the new box has gained
        // and lost focus before the link's visibility is read.
        bare.field(R.id.llNewPwd).editText.requestFocus(); bare.field(R.id.llOldPwd).editText.requestFocus()
        assertEquals(View.GONE, bare.requireView().findViewById<View>(R.id.tvResetSecurityPwd).visibility)
    }

    @Test
    fun verifySecurityPassword() {
        // This is a var because the second half reopens a fresh dialog.
        var page = open("verify", VerifySecurityPwdFragment::class.java)
        assertFalse(page.button(R.id.btnDone).isEnabled)
        submit(page, R.id.llSecurityPwd, R.id.btnDone, "zzz999") // wrong: the dialog stays
        assertTrue(page.shown())
        submit(page, R.id.llSecurityPwd, R.id.btnDone, "abc123") // right: it closes
        // The closing transaction needs the main looper to run before the page counts as gone.
        idle()
        assertFalse(page.shown())

        // wrong passwords up to the server's limit disable the verification
        page = open("verify2", VerifySecurityPwdFragment::class.java)
        // Each wrong try waits for the server's answer and leaves the button enabled. If the limit
        // were 5, four tries would leave it enabled and the fifth would disable it.
        repeat(passport.PassportServer.MAX_VERIFY_FAILURES - 1) {
            submit(page, R.id.llSecurityPwd, R.id.btnDone, "zzz999")
            assertTrue(page.button(R.id.btnDone).isEnabled)
        }
        submit(page, R.id.llSecurityPwd, R.id.btnDone, "zzz999")
        // Reaching the limit disables the done button, the close link and the reset link together.
        assertFalse(page.button(R.id.btnDone).isEnabled)
        assertFalse(page.requireView().findViewById<TextView>(R.id.tvCloseSecurityPwd).isEnabled)
        assertFalse(page.requireView().findViewById<TextView>(R.id.tvResetSecurityPwd).isEnabled)
        // The dialog then closes on a delay, still shown at 700 ms and gone by 900 ms.
        idle(700)
        assertTrue(page.shown())
        idle(200)
        assertFalse(page.shown())
        // The final verify result equals one built with only isDisabled set.
        assertEquals(SecurityVerifyPasswordResult(isDisabled = true), vm.getSecurityVerifyPasswordLiveData().value)
    }
}
