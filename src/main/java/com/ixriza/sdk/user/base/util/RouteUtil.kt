/*
 * Maps route strings to fragment classes and opens the page for a route, either as a fragment
 * transaction on a FragmentActivity or, for any other context, by starting UCProxyActivity with
 * the route and its extras. Every lookup goes through routeMap, which holds the built-in routes
 * plus anything added through registerRoute, so a route must be registered before it is opened.
 * Fragments are built by reflection from the mapped class and tagged with their route. The
 * sub-fragment helpers use that tag to find an attached child and reuse it instead of creating a
 * new one.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.ui.BindEmailStepOneFragment
import com.ixriza.sdk.user.ui.BindEmailStepTwoFragment
import com.ixriza.sdk.user.ui.BindFragment
import com.ixriza.sdk.user.ui.BindMobileStepOneFragment
import com.ixriza.sdk.user.ui.BindMobileStepTwoFragment
import com.ixriza.sdk.user.ui.BindStepOneFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdByEmailFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdByMobileFragment
import com.ixriza.sdk.user.ui.LoginSwitchFragment
import com.ixriza.sdk.user.ui.RegisterEmailStepOneFragment
import com.ixriza.sdk.user.ui.RegisterEmailStepTwoFragment
import com.ixriza.sdk.user.ui.RegisterMobileStepOneFragment
import com.ixriza.sdk.user.ui.RegisterMobileStepTwoFragment
import com.ixriza.sdk.user.ui.RegisterStepOneFragment
import com.ixriza.sdk.user.ui.ResetEmailPwdFragment
import com.ixriza.sdk.user.ui.ResetMobilePwdFragment
import com.ixriza.sdk.user.ui.ResetSecurityPwdByEmailFragment
import com.ixriza.sdk.user.ui.ResetSecurityPwdByMobileFragment
import com.ixriza.sdk.user.ui.SubLoginFragment
import com.ixriza.sdk.user.ui.UCProxyActivity
import com.ixriza.sdk.user.ui.UCResetPwdSelectorFragment
import com.ixriza.sdk.user.ui.UserCenterFragment
import com.ixriza.sdk.user.ui.VerifyEmailFragment

import account.base.ui.page.fragment.AccountSettingFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdFragment
import com.ixriza.sdk.user.ui.CountryMobileAreaCodePickerFragment
import com.ixriza.sdk.user.dialog.LoginDialogHostFragment
import account.base.ui.page.fragment.EmailModifyPwdFragment
import com.ixriza.sdk.user.ui.ModifySecurityPwdFragment
import account.base.ui.page.fragment.SecurityPwdSetFragment
import account.base.ui.page.fragment.CommonServicesFragment
import com.ixriza.sdk.user.ui.VerifySecurityPwdFragment

/**
 * Route constants are decoded once, when the object is first initialised; in this file they serve
 * as routeMap keys, fragment tags and back stack entry names.
 */
object RouteUtil {

    /**
     * Intent extra key under which open stores the route when it falls back to UCProxyActivity.
     */
    @JvmField
    val KEY_TAG = StringFog.decrypt("")
    /**
     * Intent extra key under which open stores the extra Bundle on that same fallback path; the
     * Bundle may be null.
     */
    @JvmField
    val KEY_EXTRA = StringFog.decrypt("")

    /**
     * The route of [LoginSwitchFragment]
     */
    @JvmField
    val LOGIN_FRAGMENT = StringFog.decrypt("")

    /**
     * The route of [LoginDialogHostFragment]
     */
    @JvmField
    val LOGIN_DIALOG_FRAGMENT = StringFog.decrypt("")

    /**
     * The route of [SubLoginFragment]
     */
    @JvmField
    val SUB_LOGIN_FRAGMENT = StringFog.decrypt("")

    /**
     * The route of [RegisterStepOneFragment]
     */
    @JvmField
    val REGISTER_STEP_ONE_FRAGMENT = StringFog.decrypt("")

    /**
     * The route of [RegisterEmailStepOneFragment]
     */
    @JvmField
    val REGISTER_EMAIL_STEP_ONE_FRAGMENT =
        StringFog.decrypt("")

    /**
     * The route of [RegisterEmailStepTwoFragment]
     */
    @JvmField
    val REGISTER_EMAIL_STEP_TWO_FRAGMENT =
        StringFog.decrypt("")

    /**
     * The route of [RegisterMobileStepOneFragment]
     */
    @JvmField
    val REGISTER_MOBILE_STEP_ONE_FRAGMENT =
        StringFog.decrypt("")

    /**
     * The route of [RegisterMobileStepTwoFragment]
     */
    @JvmField
    val REGISTER_MOBILE_STEP_TWO_FRAGMENT =
        StringFog.decrypt("")

    /**
     * The route of [UserCenterFragment]
     */
    @JvmField
    val USER_CENTER_FRAGMENT = StringFog.decrypt("")

    /**
     * The route of [BindFragment]
     */
    @JvmField
    val BIND_FRAGMENT = StringFog.decrypt("")

    /**
     * The route of [BindStepOneFragment]
     */
    @JvmField
    val BIND_STEP_ONE_FRAGMENT = StringFog.decrypt("")

    /**
     * The route of [BindEmailStepOneFragment]
     */
    @JvmField
    val BIND_EMAIL_STEP_ONE_FRAGMENT = StringFog.decrypt("")

    /**
     * The route of [BindEmailStepTwoFragment]
     */
    @JvmField
    val BIND_EMAIL_STEP_TWO_FRAGMENT =
        StringFog.decrypt("")

    /**
     * The route of [BindMobileStepOneFragment]
     */
    @JvmField
    val BIND_MOBILE_STEP_ONE_FRAGMENT = StringFog.decrypt(
        ""
    )

    /**
     * The route of [BindMobileStepTwoFragment]
     */
    @JvmField
    val BIND_MOBILE_STEP_TWO_FRAGMENT = StringFog.decrypt(
        ""
    )

    /**
     * The route of [VerifyEmailFragment]
     */
    @JvmField
    val VERIFY_EMAIL_FRAGMENT = StringFog.decrypt("")

    /**
     * The route of [CloseSecurityPwdFragment]
     */
    @JvmField
    val SECURITY_PWD_CLOSE_FRAGMENT =
        StringFog.decrypt("")


    /**
     * The route of [CloseSecurityPwdByEmailFragment]
     */
    @JvmField
    val SECURITY_PWD_CLOSE_BY_EMAIL_FRAGMENT =
        StringFog.decrypt("")

    /**
     * The route of [CloseSecurityPwdByMobileFragment]
     */
    @JvmField
    val SECURITY_PWD_CLOSE_BY_MOBILE_FRAGMENT =
        StringFog.decrypt("")


    /**
     * Security password verify
     */
    @JvmField
    val SECURITY_PWD_VERIFY_FRAGMENT =
        StringFog.decrypt("")

    /**
     * Security password setting
     */
    @JvmField
    val SECURITY_PWD_SET_FRAGMENT =
        StringFog.decrypt("")

    /**
     * Security password modifying
     */
    @JvmField
    val SECURITY_PWD_MODIFY_FRAGMENT =
        StringFog.decrypt("")

    /**
     * Security password reset
     */
    @JvmField
    val SECURITY_PWD_RESET_BY_EMAIL_FRAGMENT =
        StringFog.decrypt("")

    /**
     * Security password reset
     */
    @JvmField
    val SECURITY_PWD_RESET_BY_MOBILE_FRAGMENT =
        StringFog.decrypt("")

    /**
     * Account setting.
     */
    @JvmField
    val ACCOUNT_SETTING_FRAGMENT =
        StringFog.decrypt("")

    /**
     * Use to modify password.
     */
    @JvmField
    val EMAIL_MODIFY_PWD_FRAGMENT =
        StringFog.decrypt("")

    /**
     * Use to reset password.
     */
    @JvmField
    val EMAIL_RESET_PWD_FRAGMENT =
        StringFog.decrypt("")


    /**
     * Use to reset password by mobile.
     */
    @JvmField
    val MOBILE_RESET_PWD_FRAGMENT =
        StringFog.decrypt("")

    /**
     * The route of [CountryMobileAreaCodePickerFragment]
     */
    @JvmField
    val COUNTRY_AREA_CODE_PICKER_FRAGMENT =
        StringFog.decrypt("")


    /**
     * The route of [UCResetPwdSelectorFragment]
     */
    @JvmField
    val RESET_PASSWORD_SELECTOR_FRAGMENT =
        StringFog.decrypt("")


    /**
     * The route of [CommonServicesFragment]
     */
    @JvmField
    val COMMON_SERVICES_FRAGMENT =
        StringFog.decrypt("")


    /**
     * Each route constant above has exactly one entry here. The map is mutable so registerRoute
     * can add routes or replace the class behind an existing one. A route missing from it makes
     * the fragment paths of open, openSubFragment and replaceSubFragment do nothing.
     */
    @JvmField
    val routeMap = mutableMapOf(
        LOGIN_FRAGMENT to LoginSwitchFragment::class.java,
        LOGIN_DIALOG_FRAGMENT to LoginDialogHostFragment::class.java,
        SUB_LOGIN_FRAGMENT to SubLoginFragment::class.java,
        REGISTER_STEP_ONE_FRAGMENT to RegisterStepOneFragment::class.java,
        REGISTER_EMAIL_STEP_ONE_FRAGMENT to RegisterEmailStepOneFragment::class.java,
        REGISTER_EMAIL_STEP_TWO_FRAGMENT to RegisterEmailStepTwoFragment::class.java,
        BIND_STEP_ONE_FRAGMENT to BindStepOneFragment::class.java,
        BIND_EMAIL_STEP_TWO_FRAGMENT to BindEmailStepTwoFragment::class.java,
        VERIFY_EMAIL_FRAGMENT to VerifyEmailFragment::class.java,
        BIND_FRAGMENT to BindFragment::class.java,
        USER_CENTER_FRAGMENT to UserCenterFragment::class.java,
        SECURITY_PWD_CLOSE_FRAGMENT to CloseSecurityPwdFragment::class.java,
        SECURITY_PWD_CLOSE_BY_EMAIL_FRAGMENT to CloseSecurityPwdByEmailFragment::class.java,
        SECURITY_PWD_CLOSE_BY_MOBILE_FRAGMENT to CloseSecurityPwdByMobileFragment::class.java,
        SECURITY_PWD_VERIFY_FRAGMENT to VerifySecurityPwdFragment::class.java,
        SECURITY_PWD_SET_FRAGMENT to SecurityPwdSetFragment::class.java,
        SECURITY_PWD_MODIFY_FRAGMENT to ModifySecurityPwdFragment::class.java,
        ACCOUNT_SETTING_FRAGMENT to AccountSettingFragment::class.java,
        EMAIL_MODIFY_PWD_FRAGMENT to EmailModifyPwdFragment::class.java,
        EMAIL_RESET_PWD_FRAGMENT to ResetEmailPwdFragment::class.java,
        REGISTER_MOBILE_STEP_TWO_FRAGMENT to RegisterMobileStepTwoFragment::class.java,
        BIND_MOBILE_STEP_TWO_FRAGMENT to BindMobileStepTwoFragment::class.java,
        MOBILE_RESET_PWD_FRAGMENT to ResetMobilePwdFragment::class.java,
        COUNTRY_AREA_CODE_PICKER_FRAGMENT to CountryMobileAreaCodePickerFragment::class.java,
        REGISTER_MOBILE_STEP_ONE_FRAGMENT to RegisterMobileStepOneFragment::class.java,
        BIND_MOBILE_STEP_ONE_FRAGMENT to BindMobileStepOneFragment::class.java,
        BIND_EMAIL_STEP_ONE_FRAGMENT to BindEmailStepOneFragment::class.java,
        SECURITY_PWD_RESET_BY_EMAIL_FRAGMENT to ResetSecurityPwdByEmailFragment::class.java,
        SECURITY_PWD_RESET_BY_MOBILE_FRAGMENT to ResetSecurityPwdByMobileFragment::class.java,
        RESET_PASSWORD_SELECTOR_FRAGMENT to UCResetPwdSelectorFragment::class.java,
        COMMON_SERVICES_FRAGMENT to CommonServicesFragment::class.java
    )

    /**
     * Register custom route
     */
    @JvmStatic
    fun <T : Fragment> registerRoute(route: String, clazz: Class<T>) {
        // Adds the route or overwrites an existing entry, so registering a built-in route string
        // swaps the page it opens. clazz needs an accessible no-argument constructor because pages
        // are built with newInstance.
        routeMap[route] = clazz
    }

    /**
     * Open activity.
     * <p>
     * @param context     The context to be used. It may be an [Activity] context or a [FragmentActivity] context.
     * @param route       The route string that registered earlier.
     * @param extra       The data carried
     * @param isAdd       Open operation type. [true]:Use [FragmentTransaction.add]; [false]:Use [FragmentTransaction.replace]
     */
    @JvmStatic
    fun open(context: Context, route: String, extra: Bundle? = null, isAdd: Boolean = true) {
        // 防止同一页面被快速重复打开
        if (isAdd && !ThrottlerFastClicksHelper.isEffectiveClick(route)) {
            // Only add-opens are throttled, and the same route opened again within
            // ThrottlerFastClicksHelper.MIN_CLICK_INTERVAL is dropped here. Replace-opens always
            // pass. The helper keeps one shared last tag, so opening route A and then route B at
            // once is allowed.
            return
        }
        // A FragmentActivity hosts the page directly in its own content view; any other context
        // goes through UCProxyActivity below.
        if (context is FragmentActivity) {
            val fragmentManager = context.supportFragmentManager
            // A new instance is built on every call. Null means the route is not in routeMap, and
            // the call then ends with no effect, although the throttle has already recorded it.
            var fragment = routeMap[route]?.newInstance()
            if (fragment != null) {
                // Arguments are set before the fragment joins any manager; a null extra leaves it
                // without arguments.
                fragment.arguments = extra
                val transaction = fragmentManager.beginTransaction()
                // The open transition is set only when FragmentAnimationUtil approves it for this
                // route.
                if (FragmentAnimationUtil.isAddTransitAnimation(context, route)) {
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                }
                // Add keeps the pages already in android.R.id.content beneath the new one, while
                // replace removes them from that container. Both paths tag the fragment and name
                // its back stack entry after the route, so Back pops just this page.
                if (isAdd) {
                    // commit schedules the transaction rather than running it at once.
                    if (!fragment.isAdded) transaction.add(
                        android.R.id.content,
                        fragment,
                        route
                    ).addToBackStack(route).commit()
                    else transaction.show(fragment).commit()
                } else
                    transaction.replace(android.R.id.content, fragment, route)
                        .addToBackStack(route)
                        .commit()
            }
        } else {
            // In this fallback the route and extra travel in the intent under KEY_TAG and
            // KEY_EXTRA; isAdd is not used here.
            val intent = Intent(context, UCProxyActivity::class.java)
            intent.putExtra(KEY_TAG, route)
            intent.putExtra(KEY_EXTRA, extra)
            // Starting an activity from a non-Activity context, such as an Application, requires
            // FLAG_ACTIVITY_NEW_TASK; an Activity context launches it into its own task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Places the page for route into containerId of the fragment's child manager and reuses a
     * child already tagged with route. Unlike replaceSubFragment, it sets no arguments. It is not
     * throttled, and an unknown route does nothing.
     */
    @JvmStatic
    fun openSubFragment(fragment: Fragment, route: String, containerId: Int) {
        val childFragmentManager = fragment.childFragmentManager
        var sub = findOrCreateSubFragmentByTag(fragment, route)
        if (sub != null) {
            // Replace removes the other children in containerId and tags this one with route, so a
            // later call finds it again. No back stack entry is recorded.
            childFragmentManager.beginTransaction().replace(containerId, sub, route).commit()
        }
    }

    /**
     * Shows the page of [route] in [containerId] of [parent], with [extra] as its arguments.
     */
    @JvmStatic
    fun replaceSubFragment(parent: Fragment, route: String, containerId: Int, extra: Bundle?): Fragment? {
        // Null means the route has no attached child and no routeMap entry, so nothing is
        // committed.
        val sub = findOrCreateSubFragmentByTag(parent, route) ?: return null
        // A reused child that is already added keeps its current arguments and extra is ignored;
        // only a fragment not yet added receives extra.
        if (!sub.isAdded) sub.arguments = extra
        parent.childFragmentManager.beginTransaction().replace(containerId, sub, route).commit()
        // The caller gets the fragment back at once, though the commit may not have run yet.
        return sub
    }

    /**
     * The child manager is searched first, so an attached child with this tag keeps its state
     * instead of being rebuilt. Only when none is found is a new instance created from routeMap.
     * Returns null when the tag is neither attached nor registered.
     */
    internal fun findOrCreateSubFragmentByTag(parent: Fragment, tag: String): Fragment? {
        var fragment = parent.childFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = routeMap[tag]?.newInstance()
        }
        return fragment
    }
}
