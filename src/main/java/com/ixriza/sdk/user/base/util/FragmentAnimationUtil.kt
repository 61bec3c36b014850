/*
 * Builds the slide used for page transitions in landscape; isAddTransitAnimation tells a page to
 * use the fragment transition only in portrait.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.fragment.app.FragmentTransaction

/**
 * Page transitions: pages slide vertically in landscape, portrait pages use the system transition.
 */
object FragmentAnimationUtil {
    const val TRANSIT_DURATION = 300L

    /** Whether opening/closing the page [tag] gets the fragment transition. */
    fun isAddTransitAnimation(activity: Activity, tag: String?): Boolean = !ScreenUtil.isLandscape(activity)

    /** Slides the page in from (or out to) the bottom. */
    fun createVerticalTransitAnimation(activity: Activity, tag: String?, transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Other transits get null, so no animation is made here.
        if (transit != FragmentTransaction.TRANSIT_FRAGMENT_OPEN && transit != FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return null
        }
        // The Y offsets are fractions of the page's own height: entering goes from 1 to 0 (from
        // below into place), and leaving goes from 0 to 1 (down out of view).
        val from = if (enter) 1f else 0f
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 1f - from
        ).apply { duration = TRANSIT_DURATION }
    }
}
