/*
 * Opens one of two FAQ pages depending on whether fragmentSource matches the decrypted key, then
 * reports the reset event either way.
 */
@file:JvmName("ResetPwdServiceManagerKt")

package com.ixriza.sdk.user.base

import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

/**
 * Return to FAQ  直接进入FAQ界面
 */
fun resetPwdWithFaq(activity: FragmentActivity, fragmentSource: String?) {
    // TextUtils.equals accepts a null fragmentSource without throwing.
    if (TextUtils.equals(fragmentSource, StringFog.decrypt(""))) {
        FAQServiceManager.showFAQForSetting(activity, StringFog.decrypt(""))
    } else {
        FAQServiceManager.showResetPwdFAQForLogin(activity, StringFog.decrypt(""))
    }
    UserEventReportManager.getInstance().reportRestPwd(fragmentSource, null, StringFog.decrypt(""), null)
}
