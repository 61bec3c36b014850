/*
 * Calls SecurityPasswordViewModel directly, with no page, to set a security password, request
 * codes, turn the password off by an e-mailed code, reset it and verify it. Each LiveData is
 * recorded into a list by an observer that never detaches, so every posted value, repeats
 * included, can be checked in order. The steps share one account on the server and must run in
 * sequence: set, close by code, reset, then verify.
 */
package com.ixriza.sdk.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.model.SecuritySetPasswordResult
import com.ixriza.sdk.user.viewmodels.SecurityPasswordViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SecurityPasswordViewModelTest : UCTestBase() {
    /**
     * observeForever needs no lifecycle owner. The observers stay attached for the rest of the
     * test and keep every value in the order it was posted.
     */
    private fun <T> LiveData<T>.record() = ArrayList<T>().also { list -> observeForever { list.add(it) } }

    @Test
    fun setCloseByEmailResetAndRequestCode() {
        // Replaces the base class's account with one that has no mobile. The last argument, which
        // the base class fills with "abc123", is null here, so no security password is set yet.
        signIn(server.addAccount("new@example.com", null, "secret1", null))
        val vm = ViewModelProvider(activity)[SecurityPasswordViewModel::class.java]
        val set = vm.getSecuritySetPasswordLiveData().record()
        val switch = vm.getSecurityPwdSwitchChangedLiveData().record()
        val byEmail = vm.getSecurityClosePasswordByEmailLiveData().record()
        val reset = vm.getSecurityResetPasswordLiveData().record()
        val codeSent = vm.getVerifyCodeSendLiveData().record()
        val account = "new@example.com"

        vm.setSecurityPwd(activity, "abc123", "abc124") // differ: nothing is sent
        vm.setSecurityPwd(activity, "ab", "ab") // breaks the rule
        // Both calls above are rejected before any request, so not even a running state is posted.
        assertEquals(0, set.size)
        vm.setSecurityPwd(activity, "abc123", "abc123")
        // One accepted request posts exactly three states, checked next in order: running,
        // success, complete.
        await { set.size == 3 }
        assertEquals(listOf(SecuritySetPasswordResult(isRunning = true), SecuritySetPasswordResult(isSuccess = true),
            SecuritySetPasswordResult(isComplete = true)), set)
        // Setting the password also posts a single switch change carrying true.
        assertEquals(listOf(SecurityPwdSwitchChangedResult(true)), switch)

        vm.requestSafePassVerifyCode(activity, account, "email")
        await { codeSent.size == 1 }
        assertEquals(2, codeSent[0])
        // asked again at once: the server answers "sent before"; the code the view model checks that answer
        // against is hidden (StringFog gives ""), so it is not state 5 but the server's message
        vm.requestSafePassVerifyCode(activity, account, "email")
        await { ShadowToast.getTextOfLatestToast() == "A code was sent a moment ago" }
        // The second request added nothing to codeSent; its refusal shows only as the toast.
        assertEquals(listOf(2), codeSent)

        // The code the local server issued for this address, so the test can submit both a right
        // code and a wrong one.
        val code = server.issuedCode(account)
        vm.closeSecurityPwdByEmail(activity, account, "12") // not a code: nothing is sent
        // Picks a six-digit code sure to differ from the issued one: if the issued code is
        // "111111", "222222" is sent instead.
        vm.closeSecurityPwdByEmail(activity, account, if (code == "111111") "222222" else "111111")
        await { byEmail.size == 2 }
        // A wrong code posts running and then complete, with no success between.
        assertEquals(listOf(SecurityClosePasswordByEmailResult(isRunning = true),
            SecurityClosePasswordByEmailResult(isComplete = true)), byEmail)
        vm.closeSecurityPwdByEmail(activity, account, code)
        await { byEmail.size == 5 }
        // The right code adds running, success and complete as entries 2 to 4, and posts a second
        // switch change.
        assertEquals(SecurityClosePasswordByEmailResult(isSuccess = true), byEmail[3])
        assertEquals(2, switch.size)

        vm.requestSafePassVerifyCode(activity, account, "email")
        await { codeSent.size == 2 }
        // This reset breaks the password rule and is dropped locally, so the three reset entries
        // come from the next call alone.
        vm.resetSecurityPwd(activity, account, "x", server.issuedCode(account)) // breaks the rule
        vm.resetSecurityPwd(activity, account, "xyz789", server.issuedCode(account))
        await { reset.size == 3 }
        // Entry 1, between running and complete, is the success.
        assertEquals(SecurityResetPasswordResult(isSuccess = true), reset[1])
        // the reset password is the one the server verifies now
        val verify = vm.getSecurityVerifyPasswordLiveData().record()
        vm.verifySecurityPwd(activity, "xyz789", "page")
        await { verify.size == 4 }
        // Entries 1 and 2 each report success or verified, showing the server accepts "xyz789"
        // after the reset.
        assertEquals(listOf(true, true), verify.subList(1, 3).map { it.isSuccess || it.isVerified })
    }
}
