/*
 * Each entry point forwards to SocialProvider.openFAQ with the same entry. Their activity
 * parameter types differ, but the behaviour is the same. @JvmStatic lets Java call them on
 * FAQServiceManager directly, without INSTANCE.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.core.provider.SocialProvider

/**
 * Opens the customer-service FAQ at the user center's entries.
 */
object FAQServiceManager {
    @JvmStatic
    fun showFAQForCloseSecurityPwd(activity: Activity, entry: String) = SocialProvider.openFAQ(activity, entry)

    @JvmStatic
    fun showFAQForSetting(activity: FragmentActivity, entry: String) = SocialProvider.openFAQ(activity, entry)

    @JvmStatic
    fun showResetPwdFAQForLogin(activity: FragmentActivity, entry: String) = SocialProvider.openFAQ(activity, entry)
}
