/*
 * Kotlin extension helpers for fragments in the account screens. They commit or cancel autofill
 * sessions, close the keyboard, set system bar flags, and remove, hide or re-show fragments
 * through the fragment manager. They also route password resets to a mobile or email screen, based
 * on which login types are integrated and which contact fields the account holds. The helpers
 * share no state; each reads the activity or fragment manager at call time, so the fragment must
 * be attached. Several helpers catch exceptions around `requireActivity()` or
 * `requireFragmentManager()`, but `isNetworkConnected` and the reset-routing helpers do not.
 */
package com.ixriza.sdk.user.base.util

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.autofill.AutofillManager
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.provider.SocialProvider
import com.ixriza.sdk.core.util.NetWorkUtil
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.ui.BaseUCFragment
import com.ixriza.sdk.user.ui.UCResetPwdSelectorFragment
import base.ui.widget.dialog.tips.TooltipDialog

/**
 * Cancels the current autofill session so no save prompt appears. `AutofillManager` only exists
 * from API 26 (O), hence the version check. Failures are logged instead of rethrown.
 */
fun Fragment.cancelSaveAutofillDialog() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val afm = activity?.getSystemService(
                AutofillManager::class.java
            )
            if (afm != null && afm.isEnabled) {
                afm.cancel()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}

/**
 * Closes the soft keyboard through the activity's decor view. Any exception, including one from a
 * detached fragment, is swallowed silently.
 */
fun Fragment.closeInput() {
    try {
        if (activity?.window != null) {
            AppUtil.closeInputMethod(
                requireActivity().window.decorView
            )
        }
    } catch (e: Exception) {
    }
}

/**
 * The cast to T is unchecked, so a wrong T only fails where the caller uses the result. The result
 * is null when the fragment has no view yet (or any more), or when the id is not found.
 */
fun <T : View?> Fragment.findView(@IdRes id: Int): T? {
    if (view != null) {
        return view?.findViewById<View>(id) as T?
    }
    return null
}

/**
 * Removes this fragment and pops the back stack, then gives focus to the fragment listed just
 * below it. The two steps sit in separate try blocks, so a failed removal still lets the focus
 * pass run.
 */
fun Fragment.finish() {
    try {
        val ft = requireFragmentManager().beginTransaction()
        // The close transition is added only when `FragmentAnimationUtil` approves it for this
        // fragment's tag.
        if (FragmentAnimationUtil.isAddTransitAnimation(requireActivity(), tag)) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        }
        ft.remove(this).commit()
        // Both `commit()` and `popBackStack()` are asynchronous, so the list read below may still
        // contain this fragment. That is why the loop finds it by tag.
        requireFragmentManager().popBackStack()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    try {
        val fm = requireFragmentManager()
        val list = fm.fragments
        if (list.isNotEmpty()) {
            // 让前一个 BaseUCFragment 获取焦点
            for (i in list.indices.reversed()) {
                val fragment = list[i]
                if (fragment.tag == this.tag) {
                    val prevFragment = (i - 1).takeIf { prevIndex -> prevIndex >= 0 }
                        ?.let { prevIndex -> list[prevIndex] }
                    if (prevFragment is BaseUCFragment) {
                        prevFragment.requestFocus()
                        return
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Applies immersive full-screen flags to a `DialogFragment`'s window. It does nothing until the
 * dialog and its window exist, so call it after the dialog is created.
 */
fun fullScreen(dialog: DialogFragment) {
    try {
        dialog.dialog?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * `commit()` is asynchronous. It throws if the state is already saved; that exception is caught
 * and printed.
 */
fun Fragment.hide() {
    try {
        requireFragmentManager().beginTransaction().hide(this).commit()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Uses the same flag set as `fullScreen`, but on the activity window. With `IMMERSIVE_STICKY`,
 * bars revealed by a swipe hide again on their own.
 */
fun Fragment.hideNavigation() {
    try {
        val decorView = requireActivity().window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiOptions
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Shows the no-signal toast and returns false when offline. `requireActivity()` here is not
 * guarded, so calling this on a detached fragment throws.
 */
fun Fragment.isNetworkConnected(): Boolean {
    if (!NetWorkUtil.isConnected()) {
        ToastUtil.showToastShort(
            requireActivity(),
            getStringById(R.string.sdk_hint_no_signal)
        )
        return false
    }
    return true
}

/**
 * `SocialProvider` is opened only when the throttler accepts the first decoded value. The value
 * actually opened comes from a second `decrypt` call.
 */
fun Fragment.showFAQForCloseSecurityPwd() {
    var url = StringFog.decrypt("")
    if (ThrottlerFastClicksHelper.isEffectiveClick(url)) {
        url = StringFog.decrypt("")
        SocialProvider.openMyIssues(requireActivity(), url)
    }
}

/**
 * Unlike `hideNavigation`, these flags omit `HIDE_NAVIGATION`. The navigation bar becomes visible
 * while `FULLSCREEN` keeps the status bar hidden. The same flags are set on the decor view and on
 * this fragment's own view.
 */
fun Fragment.showNavigation() {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 正常显示导航栏
            requireActivity()
                .findViewById<View>(android.R.id.navigationBarBackground)?.visibility = View.VISIBLE
        }
        requireActivity().window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        // 正常显示导航栏
        view?.systemUiVisibility =
            // 正常显示导航栏
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Re-shows the fragment beneath this one, but only when this one is the top back stack entry. For
 * example, with entries [login, reset] and this tag "reset", the fragment tagged "login" is looked
 * up and shown if hidden. The lookup assumes each entry name equals its fragment's tag.
 */
fun Fragment.showPreviousFromBackStack() {
    try {
        // With fewer than two entries there is no previous entry to read.
        if (requireFragmentManager().backStackEntryCount < 2) {
            return
        }

        val entry = requireFragmentManager().getBackStackEntryAt(
            requireFragmentManager().backStackEntryCount - 1
        )
        var name = entry.name

        if (name != null && name == tag) {
            // 非 null 且 tag 对应.界面，拿到前一个界面的 tag
            name = requireFragmentManager().getBackStackEntryAt(
                requireFragmentManager().backStackEntryCount - 2
            ).name

            if (name == null || name.isEmpty()) {
                // 前一个界面 tag 为空，直接返回
                return
            }

            val show = requireFragmentManager().findFragmentByTag(name)

            // 不可见则使其可见
            if (show != null && show.isHidden) {
                requireFragmentManager().beginTransaction().show(show).commit()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Opens a reset route with a boolean flag set to false under a decoded key. There are four cases.
 * If both email and mobile are integrated and both fields are filled, a selector opens. If only
 * email qualifies, the email route opens directly; if only mobile qualifies, the mobile route
 * opens. Otherwise a dialog is shown. For example, if both are integrated but `accountInfo.mobile`
 * is empty, the email route opens with no selector.
 */
fun Fragment.showResetFromModifyPassword(
    accountInfo: AccountInfo
) {
    val bundle = Bundle()
    bundle.putBoolean(StringFog.decrypt(""), false)

    if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty() && LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
        val url = StringFog.decrypt("")
        // Only the selector path is throttled; the direct routes open on every call.
        if (!ThrottlerFastClicksHelper.isEffectiveClick(url)) {
            return
        }

        // The selector callback captures the same bundle for both modes.
        UCResetPwdSelectorFragment.showSelector(
            requireActivity(), false
        ) { mode ->
            when (mode) {
                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_MOBILE -> RouteUtil.open(
                    requireActivity(),
                    StringFog.decrypt(""),
                    bundle
                )

                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_EMAIL -> RouteUtil.open(
                    requireActivity(),
                    StringFog.decrypt(""),
                    bundle
                )
            }
        }
    } else if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty()) {
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle)
    } else if (LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle)
    } else {
        showResetPasswordDialog()
    }
}

/**
 * Chooses only by which login types are integrated and ignores the account's fields. If neither
 * type is integrated, nothing happens. The caller's bundle is passed through unchanged.
 */
fun Fragment.showResetPassword(bundle: Bundle) {
    if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
        var url = StringFog.decrypt("")
        if (!ThrottlerFastClicksHelper.isEffectiveClick(url)) {
            return
        }
        UCResetPwdSelectorFragment.showSelector(
            requireActivity(), false
        ) { mode ->
            when (mode) {
                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_MOBILE -> {
                    var url = StringFog.decrypt("")
                    RouteUtil.open(requireActivity(), url, bundle)
                }

                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_EMAIL -> {
                    var url = StringFog.decrypt("")
                    RouteUtil.open(requireActivity(), url, bundle)
                }
            }
        }
    } else if (LoginTypeMananger.hasEmailIntegrated()) {
        var url = StringFog.decrypt("")
        RouteUtil.open(requireActivity(), url, bundle)
    } else if (LoginTypeMananger.hasMobileIntegrated()) {
        var url = StringFog.decrypt("")
        RouteUtil.open(requireActivity(), url, bundle)
    }
}

fun Fragment.showResetPasswordDialog() {
    // The default message covers both an unverified email and an unbound mobile. It switches to
    // the email-only hint when mobile login is not integrated. Confirming the dialog opens the FAQ
    // through the throttled helper.
    var message = getStringById(R.string.sdk_uc_unVerifyEmail_unBoundMobile_hint)
    if (!LoginTypeMananger.hasMobileIntegrated()) {
        message = getStringById(R.string.sdk_uc_unVerifyEmail_hint)
    }

    TooltipDialog.show(
        message,
        false,
        requireActivity()
    ) { showFAQForCloseSecurityPwd() }
}

/**
 * Uses the same decision tree as `showResetFromModifyPassword`, but with security-password
 * selector labels and an empty bundle. Its fallback dialog is built inline instead of calling
 * `showResetPasswordDialog`.
 */
fun Fragment.showResetSecurityPassword(
    accountInfo: AccountInfo,
) {
    val bundle = Bundle()
    if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty() && LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
        val url = StringFog.decrypt("")
        if (!ThrottlerFastClicksHelper.isEffectiveClick(url)) {
            return
        }

        UCResetPwdSelectorFragment.showSelector(
            requireActivity(), false, R.string.sdk_uc_resetSafe_from_mobile,
            R.string.sdk_uc_resetSafe_from_email
        ) { mode ->
            when (mode) {
                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_MOBILE -> RouteUtil.open(
                    requireActivity(),
                    StringFog.decrypt(""),
                    bundle
                )


                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_EMAIL -> RouteUtil.open(
                    requireActivity(),
                    StringFog.decrypt(""),
                    bundle
                )
            }
        }
    } else if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty()) {
        var url = StringFog.decrypt("")
        RouteUtil.open(requireActivity(), url, bundle)
    } else if (LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
        var url = StringFog.decrypt("")
        RouteUtil.open(requireActivity(), url, bundle)
    } else {
        var message = getStringById(R.string.sdk_uc_unVerifyEmail_unBoundMobile_hint)
        if (!LoginTypeMananger.hasMobileIntegrated()) {
            message = getStringById(R.string.sdk_uc_unVerifyEmail_hint)
        }

        TooltipDialog.show(
            message,
            false,
            requireActivity()
        ) { showFAQForCloseSecurityPwd() }
    }
}

/**
 * Calls `commit()` on the autofill session, which lets the framework offer to save entered data.
 * It is the counterpart of `cancelSaveAutofillDialog`.
 */
fun Fragment.showSaveAutofillDialog() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val afm = activity?.getSystemService(
                AutofillManager::class.java
            )
            if (afm != null && afm.isEnabled) {
                afm.commit()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}

/**
 * Tags are resolved in `childFragmentManager`, so only child fragments are affected. If `showTag`
 * is not found, the method returns and nothing is hidden either. Hide tags with no fragment are
 * skipped. All changes go into one transaction, so they apply together.
 */
fun Fragment.showSubFragmentAndHideOthersByTag(
    showTag: String,
    vararg hideTag: String
) {
    val showFragment = childFragmentManager.findFragmentByTag(showTag) ?: return
    childFragmentManager.beginTransaction().apply {
        show(showFragment)
        hideTag.forEach { tag ->
            childFragmentManager.findFragmentByTag(tag)?.let {
                hide(it)
            }
        }
    }.commit()
}
