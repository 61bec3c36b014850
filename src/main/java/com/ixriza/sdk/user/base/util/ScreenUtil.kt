/*
 * Reads the orientation, the display size and the navigation bar inset from a context's resources
 * or an activity's window.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

object ScreenUtil {
    /**
     * False for a null context, and also for portrait or an undefined orientation.
     */
    @JvmStatic
    fun isLandscape(context: Context?): Boolean =
        context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** Height of the on-screen navigation bar, 0 when there is none. */
    @JvmStatic
    fun getVirtualNavigationBarHeight(activity: Activity?): Int {
        val root = activity?.window?.decorView ?: return 0
        // Null until the view is attached, so 0 is returned then too.
        val insets = root.rootWindowInsets ?: return 0
        @Suppress("DEPRECATION")
        return insets.stableInsetBottom
    }
}
