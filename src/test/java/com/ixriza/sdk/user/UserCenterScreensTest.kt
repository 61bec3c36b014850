/*
 * Opens each user-center screen in a Robolectric activity and checks that it inflates its own
 * layout, using the open and await helpers and the activity they share. The sign-in dialog picks
 * its child page from the global ucLoginType in SDKConfigManager, so the test sets that value
 * before each open and clears it afterward. Each open uses its own tag, which lets a fragment
 * opened earlier be looked up again by that tag.
 */
package com.ixriza.sdk.user

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.dialog.LoginDialogHostFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdFragment
import com.ixriza.sdk.user.ui.CountryMobileAreaCodePickerFragment
import com.ixriza.sdk.user.ui.LoginDialogEmailFragment
import com.ixriza.sdk.user.ui.LoginDialogMobileFragment
import com.ixriza.sdk.user.ui.LoginSwitchFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileRegisterFragment
import com.ixriza.sdk.user.ui.ModifySecurityPwdFragment
import com.ixriza.sdk.user.ui.VerifyEmailFragment
import com.ixriza.sdk.user.ui.VerifySecurityPwdFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserCenterScreensTest : UCTestBase() {
    @Test
    fun eachScreenOpensWithItsLayout() {
        // Each entry pairs a tag with a fragment class and a view id from that fragment's layout.
        // A missing view fails with the tag as the message, so the failure names the screen.
        mapOf(
            "close" to (CloseSecurityPwdFragment::class.java to R.id.btnConfirmBtn),
            "modify" to (ModifySecurityPwdFragment::class.java to R.id.llReNewPwd),
            "verify" to (VerifySecurityPwdFragment::class.java to R.id.btnDone),
            "switch" to (LoginSwitchFragment::class.java to R.id.llSwitchAccountArea),
            "verifyEmail" to (VerifyEmailFragment::class.java to R.id.llEmail)
        ).forEach { (route, page) -> assertNotNull(route, open(route, page.first).requireView().findViewById(page.second)) }
        // The fragment is found again by the tag passed to open, after all five screens have been
        // added.
        val verifyEmail = activity.supportFragmentManager.findFragmentByTag("verifyEmail")!!.requireView()
        assertEquals("Verify e-mail", verifyEmail.findViewById<TextView>(R.id.tvTitle).text.toString())

        // the sign-in dialog hosts the e-mail page, or the mobile page without e-mail sign-in
        SDKConfigManager.sdkConfig.ucLoginType = listOf("")
        var host = open("login", LoginDialogHostFragment::class.java)
        // single() fails if the host added no child page or more than one.
        assertTrue(host.childFragmentManager.fragments.single() is LoginDialogEmailFragment)
        SDKConfigManager.sdkConfig.ucLoginType = listOf("google")
        host = open("login2", LoginDialogHostFragment::class.java)
        val mobile = host.childFragmentManager.fragments.single() as LoginDialogMobileFragment
        assertNotNull(mobile.requireView().findViewById(R.id.llArea))
        // Set back to null so the global config does not carry into later tests.
        SDKConfigManager.sdkConfig.ucLoginType = null

        // the mobile page opened with page 8 (as the sign-in page hands it, were its keys not all ""): the register page
        val mobilePage = open("mobile", LoginSwitchMobileFragment::class.java, Bundle().apply { putInt("", 8) })
        // The register page must be the fragment in the flMobileSub container. Any other sub-page
        // there makes this cast throw.
        val register = mobilePage.childFragmentManager.findFragmentById(R.id.flMobileSub) as LoginSwitchMobileRegisterFragment
        assertNotNull(register.requireView().findViewById(R.id.llVerifyCode))

        val picker = open("picker", CountryMobileAreaCodePickerFragment::class.java)
        val list = picker.requireView().findViewById<RecyclerView>(R.id.rvCountry)
        // The country list fills after the view is created, so its count is polled until it is
        // non-zero before the exact count is checked.
        await { list.adapter!!.itemCount > 0 }
        assertEquals(10, list.adapter!!.itemCount) // "Popular" + 3, "All countries and regions" + 5
    }
}
